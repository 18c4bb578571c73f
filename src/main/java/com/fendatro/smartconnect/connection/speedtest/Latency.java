package com.fendatro.smartconnect.connection.speedtest;

import com.sollevel.util.iPassThread;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Measures latency as the time needed to open a TCP connection to the remote host,
 * used when the ICMP ping utility is not available.
 */
class Latency {

    /**
     * This is the target port of the remote.
     */
    static int DAYTIME_PORT = 80;
    /**
     * Static, so the port applies to every Target created afterwards.
     */
    static int mPort = DAYTIME_PORT;
    /**
     * Thread responsible to manipulate the connections
     *
     */
     static class Connector extends iPassThread {

        /**
         * Filled by the caller's thread and drained by the connector thread; both sides lock the
         * list itself.
         */
        LinkedList pendingList = new LinkedList();
        Selector selector;
        volatile boolean shutdown = false;

        Connector() throws IOException {
            super("OM.Connector");
            selector = Selector.open();
        }

        /**
         * Verifies if were were able to connect to the remote server
         * If we connect, we close the connection, otherwise we register the failure.
         */
        void processSelectedKeys() throws IOException {
            for (Iterator i = selector.selectedKeys().iterator(); i.hasNext();) {
                SelectionKey key = (SelectionKey) i.next();
                // Selected keys must be removed by hand, or they are returned again on the next
                // select.
                i.remove();
                Target t = (Target) key.attachment();
                SocketChannel sc = (SocketChannel) key.channel();
                try {
                    // A false return means the connect is still pending; the key stays registered
                    // for a later select.
                    if (sc.finishConnect()) {
                        key.cancel();
                        t.mConnectFinish = System.currentTimeMillis();
                        sc.close();
                    }
                } catch (IOException e) {
                    sc.close();
                    t.mFailure = e;
                }
            }
        }

        /**
         * Check if there is anything that needs to be connected,
         * If found we register it.
         */
        void processPendingTargets() throws IOException {

            synchronized (pendingList) {
                while (pendingList.size() > 0) {
                    Target t = (Target) pendingList.removeFirst();
                    try {
                        // Registration is done on this thread because register blocks while
                        // another thread is inside select.
                        t.mChannel.register(selector, SelectionKey.OP_CONNECT, t);
                    } catch (IOException e) {
                        t.mChannel.close();
                        t.mFailure = e;
                    }
                }
            }
        }

        /**
         * Used to create the channel and register it to be connected
         */
        void add(Target t) {

            SocketChannel sc = null;

            // The lookup failure is already recorded in the target.
            if (t.mAddress == null)
                return;

            try {

                sc = SocketChannel.open();
                sc.configureBlocking(false);
                boolean connected = sc.connect(t.mAddress);
                t.mChannel = sc;
                t.mConnectStart = System.currentTimeMillis();
                if (connected) {
                    // An immediate connect is recorded as zero latency.
                    t.mConnectFinish = t.mConnectStart;
                    sc.close();
                } else {
                    // Defer registration to connector thread
                    synchronized (pendingList) {
                        pendingList.add(t);
                    }
                    // Breaks the blocking select so the new target is registered without delay.
                    selector.wakeup();
                }
            } catch (IOException e ) {

                if (sc != null) {
                    try
                    {
                        sc.close();
                    } catch (IOException ex) {
                        // ignored
                    }
                }
                t.mFailure = e;
            }

        }

        void shutdown() {
            shutdown = true;
            selector.wakeup();
        }

        public void run() {

            while(true) {
                try {
                    // Returns 0 after wakeup, so pending targets and the shutdown flag are still
                    // checked.
                    int n = selector.select();
                    if (n > 0)
                        processSelectedKeys();
                    processPendingTargets();
                    // Checked after processing so targets queued before shutdown are still handled
                    // once.
                    if (shutdown) {
                        selector.close();
                        return;
                    }
                } catch (IOException e) {
                    // The loop keeps running after an error; only the shutdown flag ends it.
                    e.printStackTrace();
                }
            }

        }
    }

    static class Target {

        InetSocketAddress mAddress;
        SocketChannel mChannel;
        Exception mFailure;
        long mConnectStart;
        long mConnectFinish;
        String mHost;
        boolean mSpeedReturned;

        Target(String host) {
            mConnectFinish = 0;
            mSpeedReturned = false;
            try {
                // On lookup failure mAddress stays null and the failure is reported by getLatency.
                mAddress =  new InetSocketAddress(InetAddress.getByName(host), mPort);
            } catch (IOException e)  {
                mFailure = e;
            }
        }

        public String getLatency() {
           String latency;
            // Zero means no connect was completed; success takes priority over a recorded failure.
            if (mConnectFinish != 0)
                latency = Long.toString(mConnectFinish - mConnectStart) + "ms";
            else if (mFailure != null)
                latency = mFailure.toString();
            else
                latency = "Timed out";

            return latency ;
        }
    }

    /**
     * Uses the Thread above (Connector) to check latency
     * @param host - The host to check the latency
     * @return The latency string
     * @throws IOException
     * @throws InterruptedException
     */
    public String getLatency(String host) throws IOException, InterruptedException {
        Connector connector = new Connector();
        connector.start();
        Target t;
        try {
            t = new Target(host);
            connector.add(t);
            // Connects not done within 2 seconds are reported as "Timed out".
            Thread.sleep(2000); // Give connects time to complete
        } finally {
            connector.shutdown();// Process remaining targets
        }
        connector.join();
        return t.getLatency();
    }
}
