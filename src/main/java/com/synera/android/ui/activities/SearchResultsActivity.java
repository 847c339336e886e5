package com.synera.android.ui.activities;

/**
 * Opened by other screens with what they send; its contents come with the part of the app that
 * needs them.
 */
public class SearchResultsActivity extends BaseMenuActivity {
}
