package com.evridor.search.transaction;

import com.evridor.common.LTKListener;

/**
 * Receives the result of a TransactionRequest.
 */
public interface TransactionListener extends LTKListener {
    void onTransaction(TransactionInformation information, TransactionRequest request);
}
