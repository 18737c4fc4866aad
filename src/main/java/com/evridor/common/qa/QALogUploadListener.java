package com.evridor.common.qa;

import com.evridor.common.LTKListener;

/**
 * Listener of a QA log upload: the request callbacks, then the upload's result.
 */
public interface QALogUploadListener extends LTKListener {
    void uploadComplete(String data, int status);
}
