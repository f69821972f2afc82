/*
 * Handed to ViewModelFactory as its creator, so each create call makes a new ProductViewModel on
 * the shared repository.
 */
package interactiveui;

import androidx.lifecycle.ViewModel;

import data.MembershipRepository;
import kotlin.jvm.functions.Function1;

/** The interactive product page's view model, for base.ViewModelFactory. */
public final class InteractiveViewModelCreator implements Function1<MembershipRepository, ViewModel> {
    @Override
    public ViewModel invoke(MembershipRepository repository) {
        return new ProductViewModel(repository);
    }
}
