package base;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import data.MembershipRepository;
import kotlin.jvm.functions.Function1;

/** Makes a screen's view model from the membership repository, with the creator the screen hands in. */
public final class ViewModelFactory implements ViewModelProvider.Factory {
    private final MembershipRepository repository;
    private final Function1<MembershipRepository, ViewModel> creator;

    public ViewModelFactory(MembershipRepository repository, Function1<MembershipRepository, ViewModel> creator) {
        this.repository = repository;
        this.creator = creator;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) creator.invoke(repository);
    }
}
