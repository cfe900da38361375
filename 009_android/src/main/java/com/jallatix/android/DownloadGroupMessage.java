/*
 * Represents every download of one URL. RequestExecutor queues a single group per URL and adds
 * each caller's DownloadMessage to pending. When the group's own download finishes, its callback
 * hands the shared outcome to each waiting message.
 */
package com.jallatix.android;

import java.util.concurrent.LinkedBlockingQueue;

final class DownloadGroupMessage extends DownloadMessage {
    final class GroupCallback implements IJallaTixMessageCallback {
        private DownloadGroupMessage owner = DownloadGroupMessage.this;

        public final void onJallaTixMessageFinish(JallaTixMessage message) {
            // Drains pending until it is empty, points each waiting message at the group's result
            // so all callers see the same status and error, and then notifies it; messages without
            // a callback are still removed.
            while (owner.pending.size() != 0) {
                DownloadMessage dlMsg = owner.pending.poll();
                dlMsg.result = owner.result;
                if (dlMsg.callback != null)
                    dlMsg.callback.onJallaTixMessageFinish(dlMsg);
            }
        }
    }

    public LinkedBlockingQueue<DownloadMessage> pending = new LinkedBlockingQueue<DownloadMessage>();

    DownloadGroupMessage() {
        this.callback = new GroupCallback();
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        pending.clear();
        this.callback = null;
    }
}
