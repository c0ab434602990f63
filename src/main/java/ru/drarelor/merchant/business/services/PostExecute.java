package ru.drarelor.merchant.business.services;

/**
 * Work a service runs only after a successful answer (see ServiceBase.getResult).
 */
public interface PostExecute {
    /**
     * Runs on the thread that called getResult, before getResult returns.
     */
    void execute();
}
