package ru.drarelor.merchant.view.pages.statistic.adapter;

import android.view.View;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * A view that shows one operation's detail response; the listener serves its link rows.
 */
public interface IInfoAdapter {
    /**
     * Fills the view from one operation's detail response.
     */
    void init(ResponseBase response);

    /**
     * One listener serves every link row, so it has to tell the rows apart by the View it is
     * given.
     */
    void onClick(View.OnClickListener click);
}
