/*
 * Callback contract that receives an error's type together with the exception behind it.
 */
package com.akamai.uifn.errors;

import com.akamai.media.errors.ErrorType;

public interface IErrorCallback {
    public void onError(ErrorType type, Exception exc);
}
