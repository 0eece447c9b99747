/*
 * Base fragment that makes subclasses build their own root view and supply separate hooks for
 * binding views from that root and for attaching listeners.
 */
package com.prilerex.elibrary.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class PrilerexFragment extends Fragment {
    /**
     * Redeclared abstract so each subclass must inflate its own layout instead of inheriting
     * Fragment's default.
     */
    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initialiseView(View view);

    protected abstract void initialiseListeners();
}
