/*
 * Callbacks for success with a DataTable, failure with code and message, and post.
 */
package com.selvator.lock.listener;

import com.raldato.core.parse.DataTable;

public interface IAsyncTask {

    void onSuccess(DataTable dt) throws Exception;
    
    void onFail(int errorNO, String msg) throws Exception;
    
    void post();
}
