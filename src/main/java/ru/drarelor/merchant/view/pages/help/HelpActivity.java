/*
 * Binds three buttons to help URLs from RequestHelper. A click starts WebBrowserActivity with the
 * URL and the clicked button's text as its title.
 */
package ru.drarelor.merchant.view.pages.help;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.RequestHelper;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.pages.web.WebBrowserActivity;

/**
 * Lists the help pages (rules, FAQ, instructions); each opens in the web browser screen under its
 * button's text.
 */
public class HelpActivity extends AActivity {

    @Override
    protected void create() {
        bind(R.id.helpRules, RequestHelper.HELP_RULES_URL(this));
        bind(R.id.helpFaq, RequestHelper.HELP_FAQ_URL(this));
        bind(R.id.helpInstructions, RequestHelper.HELP_INSTRUCTIONS_URL(this));
    }

    /**
     * url is final so that the anonymous listener can capture it; each call gives its button its
     * own listener and URL.
     */
    private void bind(int id, final String url) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                intent.putExtra(Extras.url, url);
                // The clicked view is cast to TextView, so each bound id must be a TextView or a
                // subclass such as Button.
                intent.putExtra(Extras.title, ((TextView) v).getText().toString());
                startActivity(intent);
            }
        });
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.help);
    }

    @Override
    protected int getLayout() {
        return R.layout.help_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
