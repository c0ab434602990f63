/*
 * Supplies this build's selector drawables for the approved, declined and voided tab icons, as
 * resource ids requested through IDrawableMapper.
 */
package ru.drarelor.yandex;

import ru.drarelor.merchant.IDrawableMapper;

public class DrawableMapper implements IDrawableMapper{

    @Override
    public int getTabApproveSelector() {
        return R.drawable.tab_approve_icon_selector;
    }

    @Override
    public int getTabDeclinedSelector() {
        return R.drawable.tab_declined_icon_selector;
    }

    @Override
    public int getTabVoidedSelector() {
        return R.drawable.tab_voided_icon_selector;
    }
}
