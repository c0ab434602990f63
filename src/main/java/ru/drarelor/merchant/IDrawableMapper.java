package ru.drarelor.merchant;

/**
 * Per-build drawables: the icon selectors of the payment status tabs.
 */
public interface IDrawableMapper {

    /**
     * Each method returns a drawable resource id chosen by the build.
     */
    int getTabApproveSelector();

    int getTabDeclinedSelector();

    int getTabVoidedSelector();
}
