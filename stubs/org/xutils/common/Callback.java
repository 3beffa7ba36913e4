// Stand-in for xUtils3's callback types (org.xutils.common.Callback, not served by any registry):
// the image loader reports to CommonCallback, and a load replaced by a newer bind of the same view
// ends in onCancelled.
package org.xutils.common;

public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
