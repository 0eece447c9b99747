/*
 * Base activity that routes every screen's base context through LocaleHelper.onAttach before the
 * activity uses it, and makes subclasses supply separate view and listener setup methods.
 */
package com.prilerex.elibrary.helper;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public abstract class PrilerexActivity extends AppCompatActivity {
    protected abstract void initialiseViews();
    protected abstract void initialiseListener();

    /**
     * Every screen opens in the language stored by LocaleHelper.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
