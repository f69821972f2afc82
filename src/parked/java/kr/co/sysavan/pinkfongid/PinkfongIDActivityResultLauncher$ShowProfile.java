package kr.co.sysavan.pinkfongid;

import androidx.activity.result.d_2;
import androidx.activity.result.g_2;
import androidx.lifecycle.f_2;
import androidx.lifecycle.w_2;

import com.bumptech.glide.c_2;

import contracts.ResultContract;

import defaults.DefaultAction;

import func.Action;

import pid.z_2;

import util.Preconditions;

public final class PinkfongIDActivityResultLauncher$ShowProfile extends c_2 implements f_2 {
    public final g_2 registry;

    public final Action action;
    public d_2 launcher;

    @Override
    public final void f(w_2 lifecycleOwner) {
    }

    @Override
    public final void c(w_2 owner) {
        Preconditions.checkNotNullParameter(owner, "owner");
        ResultContract contract = new ResultContract();
        z_2 resultCallback = new z_2(this);
        this.launcher = this.registry.c("PIDProfile", owner, contract, resultCallback);
    }

    @Override
    public final void e(w_2 owner) {
    }

    @Override
    public final void a(w_2 owner) {
    }

    @Override
    public final void g(w_2 owner) {
    }

    @Override
    public final void b(w_2 owner) {
    }

    public PinkfongIDActivityResultLauncher$ShowProfile(g_2 registry) {
        super(0);
        DefaultAction module = DefaultAction.INSTANCE;
        this.registry = registry;
        this.action = module;
    }
}
