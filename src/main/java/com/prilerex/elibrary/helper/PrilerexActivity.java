package com.prilerex.elibrary.helper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity; subclasses supply view lookup and listener setup as two separate steps.
 */
public abstract class PrilerexActivity extends AppCompatActivity {
    protected abstract void initialiseViews();
    protected abstract void initialiseListener();
}
