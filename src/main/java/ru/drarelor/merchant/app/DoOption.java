package ru.drarelor.merchant.app;

/**
 * Whether fiscalization is performed. The enum names are stored in Parcels, so renaming a constant
 * breaks reading them.
 */
public enum DoOption {
    Do,
    DoNot
}
