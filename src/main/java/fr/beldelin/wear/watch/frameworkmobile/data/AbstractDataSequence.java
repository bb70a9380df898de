/*
 * Base for sequences that work out one value on the phone and push it to connected wearables.
 * Subclasses implement execute to start the work, and later call send with a message path and a
 * payload. UpdateNowThread runs execute away from the caller's thread for the one-off updateNow
 * entry points.
 */
package fr.beldelin.wear.watch.frameworkmobile.data;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.utils.Logger;

import java.util.List;
import java.util.concurrent.ExecutionException;

public abstract class AbstractDataSequence {

    protected final Context mContext;

    protected final String mLogName;
    public abstract void execute();

    public AbstractDataSequence(Context context, String logName) {
        mContext = context;
        mLogName = logName;
    }

    /**
     * Runs on a fresh thread because awaiting the list of connected nodes blocks. Sends are
     * fire-and-forget: the returned tasks are not awaited, so a failed delivery goes unreported.
     * No connected node means no message, and a failed or interrupted lookup only prints a stack
     * trace.
     */
    protected void send(final String path, final byte[] message){
        new Thread( new Runnable() {
            @Override
            public void run() {
                Logger.d(mLogName, "run: sending results...");
                try {
                    List<Node> nodes = Tasks.await(Wearable.getNodeClient(mContext).getConnectedNodes());
                    MessageClient client = Wearable.getMessageClient(mContext);
                    for (Node node : nodes) {
                        // send a message to every node which is connected
                        client.sendMessage(node.getId(), path, message);
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Thread to allow update now.
     */
    protected static class UpdateNowThread extends Thread {
        private AbstractDataSequence myGeneratorSection;

        protected UpdateNowThread(AbstractDataSequence GeneratorSection) {
            myGeneratorSection = GeneratorSection;
        }
        public void run() {
            myGeneratorSection.execute();
        }
    }


}
