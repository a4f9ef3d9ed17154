/*
 * Adds the search fragment once, on first creation, as the bottom of the stack. The toolbar button
 * replaces it with settings on the back stack. A back-stack listener then sets the toolbar from
 * the stack depth, so the title and button follow both the forward step and Back.
 */
package com.ixtemex.acms.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.ixtemex.acms.Engine.BaseActivity;
import com.ixtemex.acms.Fragment.SearchAgentFragment;
import com.ixtemex.acms.Fragment.SettingsFragment;
import com.ixtemex.acms.R;

/**
 * Home screen: hosts the agent search, and the settings on the back stack above it.
 */
public class MainActivity extends BaseActivity {
    Button toolbar_menu;
    TextView toolbar_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initToolbar();
        // Skipped after a re-creation, when the fragment manager restores the shown fragment
        // itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new SearchAgentFragment()).commit();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A depth of zero means the search is shown: the title is Search agent and the
                // settings button is visible. Any greater depth means settings: the button is
                // hidden, and INVISIBLE keeps its space in the toolbar.
                boolean isSearchShown = getSupportFragmentManager().getBackStackEntryCount() == 0;
                toolbar_title.setText(isSearchShown ? "Search agent" : "Settings");
                toolbar_menu.setVisibility(isSearchShown ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar_menu = toolbar.findViewById(R.id.toolbar_menu);
        toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_menu.setBackgroundResource(R.drawable.ico_settings);
        toolbar_menu.setText(R.string.settings);
        toolbar_title.setText("Search agent");
        toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this entry and brings the search back, which fires the listener above.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment())
                        .addToBackStack(null).commit();
            }
        });
    }
}
