package kr.co.sysavan.pinkfongid;

import androidx.activity.result.d_2;
import androidx.activity.result.g_2;
import androidx.lifecycle.f_2;
import androidx.lifecycle.w_2;

import com.bumptech.glide.c_2;

import common.LogTag;

import contracts.ResultContract;

import func.ResultCallback;

import util.Preconditions;

public final class PinkfongIDActivityResultLauncher$Login extends c_2 implements f_2 {
    public final g_2 registry;
    public final ResultCallback callback;
    public d_2 launcher;

    @Override
    public final void f(w_2 owner) {
    }

    @Override
    public final void a(w_2 owner) {
    }

    @Override
    public final void c(w_2 owner) {
        Preconditions.checkNotNullParameter(owner, "owner");
        ResultContract contract = new ResultContract();
        callbacks.c_2 resultCallback = new callbacks.c_2(6, this);
        this.launcher = this.registry.c("PIDLogin", owner, contract, resultCallback);
    }

    @Override
    public final void g(w_2 owner) {
    }

    @Override
    public final void e(w_2 owner) {
    }

    @Override
    public final void b(w_2 owner) {
    }

    public PinkfongIDActivityResultLauncher$Login(g_2 registry) {
        super(0);
        LogTag logTag = LogTag.DEFAULT;
        this.registry = registry;
        this.callback = logTag;
    }
}
