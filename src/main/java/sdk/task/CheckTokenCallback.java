/*
 * ResultHandler that holds the ContextHolder for a token check; RequestTask takes it together with
 * CheckTokenResultDto.
 */
package sdk.task;

import com.ssy185.sdk.api.ContextHolder;

import sdk.network.ResultHandler;

public final class CheckTokenCallback implements ResultHandler {

    public final ContextHolder holder;

    public CheckTokenCallback(ContextHolder holder) {
        this.holder = holder;
    }
}
