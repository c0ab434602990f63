/*
 * Gathers application package-name strings as public constants, so code can refer to each build's
 * package by a named constant instead of repeating the string.
 */
package ru.drarelor.merchant;

public class Package {
    /**
     * Matches the package this class is declared in.
     */
    public static final String MPOS = "ru.drarelor.merchant";
    public static final String SVYAZBANK = "ru.svyazbank.mpos";
    public static final String YANDEX = "ru.yandex.mpos";
    public static final String YANDEX2 = "ru.drarelor.yandex";
    public static final String RAIFFEISEN = "ru.raiffeisen.mpos";
    public static final String ECOMMERCE = "ru.drarelor.ecommerce";
    public static final String SBRF = "ru.sbrf.mpos";
    public static final String TANUKI = "ru.drarelor.merchant.tanuki";
    public static final String OPENPAY = "ru.openpay.mpos";
    public static final String MPOS1C = "ru.drarelor.merchant.mpos1c";
    public static final String TOUCAN_INSURANCE = "ru.drarelor.mpos.insurance";

}
