/*
 * Runs every channel operation on one worker thread fed by a message queue. Each public method
 * packs its arguments into a Request and enqueues it, and a few commands use the queue's priority
 * path. The TaskLoop thread that start() launches polls the queue and routes each request by its
 * command range to one of four handlers. Those handlers look up the target Channel in a list that
 * only request handlers change. A caller that asked to wait blocks on the request's semaphore
 * until the handler releases it or Config.timeout seconds pass, and then reads msg.result; without
 * start() no handler runs, so waiting callers always time out. Between requests the loop ticks the
 * channels about once a second and reacts to low memory.
 */
package magic;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ChannelManager {
    /**
     * Set to false by stop() before it queues CLOSE_ALL, so the loop can tell a shutdown CLOSE_ALL
     * apart from an ordinary clearChannels call.
     */
    private boolean running;
    /**
     * Changed only in createChannel, which runs on the loop thread.
     */
    private int nextId;
    /**
     * Also the divisor in getLoadPercent, so it must stay above zero.
     */
    private int queueCapacity;
    /**
     * Shared between caller threads, which enqueue, and the single TaskLoop consumer, which polls.
     */
    final MessageQueue queue;
    /**
     * Kept in creation order; createChannelEntry, closeChannel and closeAllChannels are the only
     * code that changes it, and each runs from a handler on the loop thread.
     */
    private List<Channel> channels;
    /**
     * Stays null until the first FLUSH_HANDLER request fetches it from HandlerFactory.
     */
    private Handler handler;
    /**
     * Volatile so getters read the latest total without locking; increments go through the
     * synchronized adders below, because += on a volatile long is not atomic.
     */
    private volatile long sentBytes;
    private volatile long recvBytes;

    /**
     * Called on caller threads by the public sendPacket and sendFrame before they enqueue.
     */
    private synchronized void addSentBytes(int bytes) {
        this.sentBytes += bytes;
    }

    /**
     * Called on the loop thread by the sendPacket and sendFrame handlers.
     */
    private synchronized void addRecvBytes(int bytes) {
        this.recvBytes += bytes;
    }

    /**
     * The sendCommand overloads fill every field they don't take with 0 or null.
     */
    private int sendCommand(int channelId, int command, boolean wait, int param) {
        return sendRequest(channelId, command, wait, param, 0, null, null, null, null, 0L, 0L, 0L, 0, null, null);
    }

    private int sendCommand(int channelId, int command, boolean wait, int param, long genericLong1, long genericLong2) {
        return sendRequest(channelId, command, wait, param, 0, null, null, null, null, genericLong1, genericLong2, 0L, 0, null, null);
    }

    private int sendCommand(int channelId, int command, boolean wait, int param, String name, String value) {
        return sendRequest(channelId, command, wait, param, 0, null, name, value, null, 0L, 0L, 0L, 0, null, null);
    }

    /**
     * Every public request method goes through here. When wait is false it returns as soon as the
     * request is queued, before any handler has set result, so those callers ignore the return
     * value.
     */
    private int sendRequest(int channelId, int command, boolean wait, int param1, int param2, byte[] data, String name, String value, Callback callback, long genericLong1, long genericLong2, long genericLong3, int intParam2, String[] output, Object extra) {
        Request msg = new Request();
        msg.channelId = channelId;
        msg.param1 = param1;
        msg.command = command;
        msg.param2 = param2;
        msg.data = data;
        msg.name = name;
        msg.value = value;
        msg.extra = extra;
        msg.intParam2 = intParam2;
        msg.output = output;
        msg.wait = wait;
        msg.callback = callback;
        msg.genericLong1 = genericLong1;
        msg.genericLong2 = genericLong2;
        msg.genericLong3 = genericLong3;
        if (wait) {
            // Zero permits, so tryAcquire blocks until the handler calls release; fairness keeps
            // waiters in arrival order.
            msg.semaphore = new Semaphore(0, true);
        }
        try {
            // these commands take the priority path of the queue
            if (command == Command.BIND_CALLBACK || command == Command.SET_SIZE || command == Command.CLOSE
                    || command == Command.STOP || command == Command.QUERY_STATUS || command == Command.QUERY_INFO) {
                this.queue.enqueuePriority(msg);
            } else {
                this.queue.enqueue(msg);
            }
            if (wait) {
                // The boolean from tryAcquire is not checked: if the timeout passes first, the
                // method returns whatever result holds at that moment. With Config.timeout at 30
                // the wait lasts at most 30 * 1000 = 30000 ms.
                msg.semaphore.tryAcquire(Config.timeout * 1000, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException ex) {
            // On interrupt the wait ends early and result is still returned, with the thread's
            // interrupt status kept. The stack trace is logged only when debug is on.
            Thread.currentThread().interrupt();
            if (Config.debug) {
                StringWriter info = new StringWriter();
                PrintWriter printWriter = new PrintWriter(info);
                ex.printStackTrace(printWriter);
                Logger.log("sendmsg exception " + info.toString());
            }
        }
        return msg.result;
    }

    /**
     * Run by the loop about once a second. Memory state moves 0 to 1 when run() catches an
     * OutOfMemoryError, then here from 1 to 2 after one full pass.
     */
    private void updateChannels(long timestamp) {
        for (int i = 0; i < this.channels.size(); ++i) {
            Channel channel = this.channels.get(i);
            // state 1: an out-of-memory error was just caught, channels release memory once
            if (Config.memoryState == 1) {
                channel.releaseMemory();
            } else {
                channel.tick(timestamp);
            }
        }
        // Moving to 2 after the loop means releaseMemory runs once per channel for each low-memory
        // event; from state 2 on every pass ticks, and run() sets state 1 only from state 0.
        if (Config.memoryState == 1) {
            Config.memoryState = 2;
        }
    }

    /**
     * Relies on the command constants forming ascending ranges: below DATA_BASE is basic, below
     * CONTROL_BASE is data, below MISC_BASE is control, and everything else is misc.
     */
    private void routeRequest(Request msg) {
        if (msg.command < Command.DATA_BASE) {
            this.handleBasic(msg);
        } else if (msg.command < Command.CONTROL_BASE) {
            this.handleData(msg);
        } else if (msg.command < Command.MISC_BASE) {
            this.handleControl(msg);
        } else {
            this.handleMisc(msg);
        }
    }

    /**
     * The boolean each called method returns is dropped; only msg.result, and output arrays the
     * handler fills, reach the caller. Reserved and unknown commands do nothing but still reach
     * the release step below.
     */
    private void handleBasic(Request msg) {
        if (msg.command == Command.CREATE) {
            this.createChannel(msg);
        } else if (msg.command == Command.START) {
            this.startChannel(msg);
        } else if (msg.command == Command.STOP) {
            this.stopChannel(msg);
        } else if (msg.command == Command.NOOP) {
            this.noop(msg);
        } else if (msg.command == Command.CLOSE) {
            this.closeChannel(msg);
        } else if (msg.command == Command.BIND_CALLBACK) {
            this.bindCallback(msg);
        } else if (msg.command == Command.QUERY_STATUS) {
            this.queryChannelStatus(msg);
        } else if (msg.command == Command.QUERY_INFO) {
            this.queryChannelInfo(msg);
        } else if (msg.command == Command.RESERVED_BASIC_FIRST || msg.command == Command.RESERVED_BASIC_SECOND
                || msg.command == Command.RESERVED_BASIC_THIRD || msg.command == Command.RESERVED_BASIC_FOURTH
                || msg.command == Command.RESERVED_BASIC_FIFTH || msg.command == Command.RESERVED_BASIC_SIXTH
                || msg.command == Command.RESERVED_BASIC_SEVENTH) {
        } else if (msg.command == Command.SET_STRING_OPTION) {
            this.applyStringConfig(msg);
        } else if (msg.command == Command.SET_INT_OPTION) {
            this.applyIntConfig(msg);
        } else if (msg.command == Command.UPDATE) {
            this.updateChannel(msg);
        } else if (msg.command == Command.CLOSE_ALL) {
            this.closeAllChannels();
        }
        // Releasing here wakes the caller blocked in sendRequest; a handler that throws skips
        // this, and its caller waits out the full timeout. Requests nobody waits on lose their
        // references to buffers, strings, output arrays and callbacks.
        if (msg.wait) {
            msg.semaphore.release();
        } else {
            msg.data = null;
            msg.name = null;
            msg.value = null;
            msg.output = null;
            msg.callback = null;
        }
    }

    /**
     * Same shape as handleBasic: dispatch on the exact command, then release the waiter or drop
     * references.
     */
    private void handleData(Request msg) {
        if (msg.command == Command.SEND_DATA) {
            this.sendData(msg);
        } else if (msg.command == Command.SET_OPTION) {
            this.setChannelOption(msg);
        } else if (msg.command == Command.SET_TIMEOUT) {
            this.setChannelTimeout(msg);
        } else if (msg.command == Command.SEND_PACKET) {
            this.sendPacket(msg);
        } else if (msg.command == Command.SEND_TO) {
            this.sendTo(msg);
        } else if (msg.command == Command.SET_FLAG) {
            this.setChannelFlag(msg);
        } else if (msg.command == Command.RESERVED_DATA_FIRST || msg.command == Command.RESERVED_DATA_SECOND
                || msg.command == Command.RESERVED_DATA_THIRD) {
        } else if (msg.command == Command.RECEIVE_FROM) {
            this.receiveFrom(msg);
        }
        if (msg.wait) {
            msg.semaphore.release();
        } else {
            msg.data = null;
            msg.name = null;
            msg.value = null;
            msg.output = null;
            msg.callback = null;
        }
    }

    /**
     * Same release-or-clear ending as the other handlers.
     */
    private void handleControl(Request msg) {
        if (msg.command == Command.SEND_BUFFER) {
            this.sendBuffer(msg);
        } else if (msg.command == Command.SEND_RAW) {
            this.sendRaw(msg);
        } else if (msg.command == Command.REGISTER_LISTENER) {
            this.registerListener(msg);
        } else if (msg.command == Command.SEND_BYTES) {
            this.sendBytes(msg);
        } else if (msg.command == Command.CONFIGURE_BUFFER) {
            this.configureBuffer(msg);
        } else if (msg.command == Command.PAUSE) {
            this.pauseChannel(msg);
        } else if (msg.command == Command.RESUME) {
            this.resumeChannel(msg);
        } else if (msg.command == Command.FLUSH) {
            this.flushChannel(msg);
        } else if (msg.command == Command.SEND_FRAME) {
            this.sendFrame(msg);
        } else if (msg.command == Command.SEND_CHUNK) {
            this.sendChunk(msg);
        } else if (msg.command == Command.SEND_CHUNK_DATA) {
            this.sendChunkData(msg);
        } else if (msg.command == Command.CANCEL) {
            this.cancelChannel(msg);
        } else if (msg.command == Command.SET_LIMIT) {
            this.setChannelLimit(msg);
        } else if (msg.command == Command.SET_RATE) {
            this.setChannelRate(msg);
        } else if (msg.command == Command.SET_MODE) {
            this.setChannelMode(msg);
        } else if (msg.command == Command.PROCESS_ALL) {
            this.processChannels(msg);
        } else if (msg.command == Command.FLUSH_HANDLER) {
            // The handler is fetched once and reused for every later FLUSH_HANDLER.
            if (this.handler == null) {
                this.handler = HandlerFactory.getHandler();
            }
            this.handler.flush();
        }
        if (msg.wait) {
            msg.semaphore.release();
        } else {
            msg.data = null;
            msg.name = null;
            msg.value = null;
            msg.output = null;
            msg.callback = null;
        }
    }

    /**
     * Same release-or-clear ending as the other handlers.
     */
    private void handleMisc(Request msg) {
        if (msg.command == Command.SET_WINDOW) {
            this.setChannelWindow(msg);
        } else if (msg.command == Command.SET_BUFFER) {
            this.setChannelBuffer(msg);
        } else if (msg.command == Command.SET_COUNT) {
            this.setChannelCountRaw(msg);
        } else if (msg.command == Command.CHECK) {
            this.checkChannel(msg);
        } else if (msg.command == Command.SEND_LARGE) {
            this.sendSimpleLarge(msg);
        } else if (msg.command == Command.SET_SIZE) {
            this.setChannelSize(msg);
        } else if (msg.command == Command.SET_DUAL) {
            this.setChannelDualRaw(msg);
        } else if (msg.command == Command.RESERVED_MISC) {
        }
        if (msg.wait) {
            msg.semaphore.release();
        } else {
            msg.data = null;
            msg.name = null;
            msg.value = null;
            msg.output = null;
            msg.callback = null;
        }
    }

    /**
     * The lookup for duplicates uses the name. A duplicate or a null name/value yields result 0.
     * Ids start at 1 and nextId is never reused after a close, so 0 always means no channel was
     * created.
     */
    private boolean createChannel(Request msg) {
        boolean added = false;
        if (msg.name != null && msg.value != null) {
            Channel existing = this.findChannelByName(msg.name);
            if (existing != null) {
                msg.result = 0;
            } else {
                // The result is the id before the increment: the first create returns 1 and leaves
                // nextId at 2.
                msg.result = this.nextId;
                // The entry is appended to the list before init gives it its id, name and value.
                Channel channel = this.createChannelEntry();
                channel.init(this.nextId, msg.name, msg.value);
                ++this.nextId;
                // Config.channelCount goes down by one in closeChannel.
                ++Config.channelCount;
                added = true;
            }
        } else {
            msg.result = 0;
        }
        return added;
    }

    /**
     * Like most channel handlers below, this returns false when no channel has the id; the boolean
     * itself goes nowhere.
     */
    private boolean startChannel(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.start() : false;
    }

    private boolean stopChannel(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.stop() : false;
    }

    private boolean noop(Request msg) {
        return false;
    }

    /**
     * param1 above 0 comes from the closeAll flag of the public closeChannel. If prepareClose or
     * close throws, the removal and count decrement are skipped and false comes back.
     */
    private boolean closeChannel(Request msg) {
        try {
            Channel channel = this.findChannel(msg.channelId);
            if (channel != null) {
                channel.prepareClose(msg.param1 > 0);
                channel.close();
                this.channels.remove(channel);
                --Config.channelCount;
                return true;
            }
        } catch (Exception ex) {}
        return false;
    }

    private boolean bindCallback(Request msg) {
        boolean bound = false;
        Channel channel = this.findChannel(msg.channelId);
        if (channel != null) {
            // The result is 1 whenever the channel exists, whatever channel.bindCallback returns,
            // so the public bindCallback reports only that the channel was found.
            msg.result = 1;
            bound = channel.bindCallback(msg.callback);
        } else {
            msg.result = 0;
        }
        return bound;
    }

    private boolean updateChannel(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        if (channel != null) {
            channel.update(msg.name, msg.value, msg.output);
        }
        return false;
    }

    /**
     * When the channel exists, msg.output must be an array with at least one slot, or the write
     * throws out of the handler.
     */
    private boolean queryChannelStatus(Request msg) {
        boolean success = false;
        Channel channel = this.findChannel(msg.channelId);
        if (channel != null) {
            // The status text goes to output[0] and the numeric state becomes the result; an
            // unknown id yields 0 and leaves output untouched.
            msg.output[0] = channel.getStatus();
            msg.result = channel.getState();
            success = true;
        } else {
            msg.result = 0;
        }
        return success;
    }

    /**
     * Same contract as queryChannelStatus, but output[0] gets getInfo instead of getStatus.
     */
    private boolean queryChannelInfo(Request msg) {
        boolean success = false;
        Channel channel = this.findChannel(msg.channelId);
        if (channel != null) {
            msg.result = channel.getState();
            msg.output[0] = channel.getInfo();
            success = true;
        } else {
            msg.result = 0;
        }
        return success;
    }

    /**
     * Every channel is closed and the list cleared even if a close throws; the result is then
     * false.
     */
    private boolean closeAllChannels() {
        boolean closed = true;
        for (int i = 0; i < this.channels.size(); ++i) {
            Channel channel = this.channels.get(i);
            try {
                if (channel != null) {
                    channel.prepareClose(false);
                    channel.close();
                }
            } catch (Exception ex) {
                closed = false;
            }
        }
        this.channels.clear();
        return closed;
    }

    /**
     * Recognised keys are parsed with Integer.parseInt; for example ("timeout", "30") sets
     * Config.timeout to 30, the wait limit in seconds used by sendRequest. Unknown keys still
     * report true; a non-numeric value or null name is caught, leaves config unchanged and reports
     * false.
     */
    private boolean applyStringConfig(Request msg) {
        boolean applied = false;
        try {
            if (msg.name.equals("timeout")) {
                Config.timeout = Integer.parseInt(msg.value);
            } else if (msg.name.equals("nat_model")) {
                Config.natModel = Integer.parseInt(msg.value);
            }
            applied = true;
        } catch (Exception ex) {}
        return applied;
    }

    /**
     * No try block: a null name throws out of the handler into the loop's catch, skipping the
     * reference cleanup for this request.
     */
    private boolean applyIntConfig(Request msg) {
        if (msg.name.equals("timeout")) {
            Config.timeout = msg.param1;
        } else if (msg.name.equals("nat_model")) {
            Config.natModel = msg.param1;
        }
        return true;
    }

    /**
     * The public sendData places the data string in name and its flags in both genericLong1 and
     * intParam2; this reads intParam2.
     */
    private boolean sendData(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.sendData(msg.name, msg.output, msg.intParam2) : false;
    }

    private boolean setChannelOption(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.setOption(msg.param1) : false;
    }

    /**
     * The long field is narrowed to int, so only its low 32 bits reach the channel.
     */
    private boolean setChannelTimeout(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.setTimeout(msg.param1, (int)msg.genericLong1) : false;
    }

    private boolean sendPacket(Request msg) {
        // param2 holds dataLen; the public sendPacket already added it to sentBytes, so one packet
        // of 1500 bytes raises both counters by 1500.
        this.addRecvBytes(msg.param2);
        Channel channel = this.findChannel(msg.channelId);
        // The timestamp stays a long here, unlike most genericLong fields, which handlers narrow
        // to int.
        return channel != null ? channel.sendPacket(msg.param1, msg.genericLong1, msg.param2, msg.data) : false;
    }

    /**
     * param1 carries size and genericLong1 carries offset, as the public sendTo packs them.
     */
    private boolean sendTo(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.sendTo(msg.param1, (int)msg.genericLong1) : false;
    }

    private boolean setChannelFlag(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.setFlag(msg.param1) : false;
    }

    private boolean receiveFrom(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.receiveFrom(msg.param1, (int)msg.genericLong1) : false;
    }

    /**
     * The public sendBuffer puts arg1..arg3 in genericLong1..genericLong3 and arg4 in param2, so a
     * call with (id, 1, 2, 3, 4, data) reaches the channel as (4, data, 1, 2, 3).
     */
    private boolean sendBuffer(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        if (channel != null) {
            channel.sendBuffer(msg.param2, msg.data, (int)msg.genericLong1, (int)msg.genericLong2, (int)msg.genericLong3);
        }
        return false;
    }

    /**
     * msg.value must be non-null, since its length is read first. A key match among flag-bit-1
     * channels reports true and sends data with the three int arguments set to 0.
     */
    private boolean sendRaw(Request msg) {
        boolean success = false;
        int id = this.findChannelId(msg.value, msg.value.length());
        if (id != -1) {
            Channel channel = this.findChannel(id);
            if (channel != null) {
                channel.sendBuffer(msg.param2, msg.data, 0, 0, 0);
            }
            success = true;
        }
        return success;
    }

    /**
     * Shared early exit for registerListener's failure paths.
     */
    private boolean fail(Request req) {
        return false;
    }

    /**
     * First tries the channel id directly; only when that fails and the id is -1 does it look the
     * channel up by key.
     */
    private boolean registerListener(Request msg) {
        boolean registered = false;
        Channel channel = this.findChannel(msg.channelId);
        if (channel != null) {
            registered = channel.registerListener((Listener)msg.extra);
        } else {
            // Ids start at 1, so the -1 used by the public registerListener never matches in
            // findChannel and always reaches this key lookup.
            if (msg.channelId != -1) {
                return this.fail(msg);
            }
            if (msg.value == null) {
                return this.fail(msg);
            }
            int id = this.findChannelId(msg.value, msg.param2);
            if (id == -1) {
                return this.fail(msg);
            }
            // This findChannel cannot return null, because findChannelId just found the id in the
            // same list on the same thread.
            registered = this.findChannel(id).registerListener((Listener)msg.extra);
        }
        return registered;
    }

    /**
     * flags travel in param1 and dataLen in param2.
     */
    private boolean sendBytes(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.sendBytes(msg.param1, msg.param2, msg.data) : false;
    }

    /**
     * The public configureBuffer places total in param1 and genericInt, flags and chunkSize in
     * genericLong1..genericLong3, each narrowed back to int here.
     */
    private boolean configureBuffer(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.configureBuffer(msg.param1, (int)msg.genericLong1, (int)msg.genericLong2, (int)msg.genericLong3) : false;
    }

    /**
     * Pause, resume and flush always report false; their public senders don't wait and ignore the
     * result.
     */
    private boolean pauseChannel(Request msg) {
        Channel chan = this.findChannel(msg.channelId);
        if (chan != null) {
            chan.pause(msg.param1);
        }
        return false;
    }

    private boolean resumeChannel(Request msg) {
        Channel chan = this.findChannel(msg.channelId);
        if (chan != null) {
            chan.resume(msg.param1);
        }
        return false;
    }

    private boolean flushChannel(Request msg) {
        Channel chan = this.findChannel(msg.channelId);
        if (chan != null) {
            chan.flush(msg.param1);
        }
        return false;
    }

    private boolean sendFrame(Request msg) {
        // Counts dataLen into recvBytes just as sendPacket does.
        this.addRecvBytes(msg.param2);
        Channel channel = this.findChannel(msg.channelId);
        // frameSize and offset arrive as longs but are cast to int, which keeps the low 32 bits: a
        // frameSize of 4294967301 reaches the channel as 5.
        return channel != null ? channel.sendFrame(msg.param1, (int)msg.genericLong1, (int)msg.genericLong2, msg.param2, msg.data)
                : false;
    }

    /**
     * chunkIdx is in param1, and chunkSize, flags and timestamp are in genericLong1..genericLong3.
     */
    private boolean sendChunk(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.sendChunk(msg.param1, (int)msg.genericLong1, (int)msg.genericLong2, (int)msg.genericLong3)
                : false;
    }

    private boolean sendChunkData(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        if (channel != null) {
            channel.sendChunkData(msg.param1, msg.param2, msg.data);
        }
        return false;
    }

    private boolean cancelChannel(Request msg) {
        Channel ch = this.findChannel(msg.channelId);
        return ch != null ? ch.cancel(msg.param1) : false;
    }

    /**
     * The public setChannelLimit puts limit in param1 and value in genericLong1.
     */
    private boolean setChannelLimit(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.setLimit(msg.param1, (int)msg.genericLong1) : false;
    }

    /**
     * The public setChannelRate sets only param1, so genericLong1 arrives as 0 from it.
     */
    private boolean setChannelRate(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.setRate(msg.param1, (int)msg.genericLong1) : false;
    }

    private boolean setChannelMode(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.setMode(msg.param1) : false;
    }

    /**
     * Only channels whose flags have bit 1 set are processed, the same test findChannelId uses.
     */
    private boolean processChannels(Request msg) {
        for (int i = 0; i < this.channels.size(); ++i) {
            Channel ch = this.channels.get(i);
            if ((ch.getFlags() & 1) != 0) {
                ch.process();
            }
        }
        return false;
    }

    /**
     * The public setChannelWindow puts count in genericLong1 and metric in genericLong2.
     */
    private boolean setChannelWindow(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.setWindow((int)msg.genericLong1, (int)msg.genericLong2) : false;
    }

    /**
     * unit in param1, offset and size in genericLong1 and genericLong2.
     */
    private boolean setChannelBuffer(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.setBuffer(msg.param1, (int)msg.genericLong1, (int)msg.genericLong2) : false;
    }

    private boolean setChannelCountRaw(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.setCount(msg.param1, (int)msg.genericLong1, (int)msg.genericLong2) : false;
    }

    /**
     * Public, unlike the other handlers, but reached from the loop through handleMisc like them.
     */
    public boolean checkChannel(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        return channel != null ? channel.check((int)msg.genericLong1) : false;
    }

    private boolean sendSimpleLarge(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        if (channel != null) {
            channel.sendLarge(msg.param1, msg.genericLong1, msg.param2, msg.data, (int)msg.genericLong2, (int)msg.genericLong3);
        }
        return false;
    }

    /**
     * SET_SIZE is on the priority list in sendRequest, so it can run ahead of requests already
     * queued.
     */
    private boolean setChannelSize(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        if (channel != null) {
            channel.setSize((int)msg.genericLong1, (int)msg.genericLong2);
        }
        return false;
    }

    private boolean setChannelDualRaw(Request msg) {
        Channel channel = this.findChannel(msg.channelId);
        if (channel != null) {
            channel.setDual((int)msg.genericLong1, (int)msg.genericLong2);
        }
        return false;
    }

    /**
     * Appending keeps the list in creation order, so every lookup returns the oldest match first.
     */
    private Channel createChannelEntry() {
        Channel channel = new Channel();
        this.channels.add(channel);
        return channel;
    }

    /**
     * A linear scan by name; createChannel uses it to refuse duplicates.
     */
    private Channel findChannelByName(String name) {
        int i = 0;
        while (i < this.channels.size()) {
            Channel channel = this.channels.get(i);
            if (channel.getName().equals(name)) {
                return channel;
            }
            ++i;
        }
        return null;
    }

    /**
     * A linear scan that every per-channel request pays; null means no channel has that id.
     */
    private Channel findChannel(int id) {
        int i = 0;
        while (i < this.channels.size()) {
            Channel channel = this.channels.get(i);
            if (id == channel.getId()) {
                return channel;
            }
            ++i;
        }
        return null;
    }

    /**
     * Only channels with flag bit 1 set and a non-null key equal to data match; -1 means none did.
     */
    private int findChannelId(String data, int length) {
        int i = 0;
        while (i < this.channels.size()) {
            Channel channel = this.channels.get(i);
            if ((channel.getFlags() & 1) != 0) {
                String chData = channel.getKey();
                if (chData != null && chData.equals(data)) {
                    return channel.getId();
                }
            }
            ++i;
        }
        return -1;
    }

    /**
     * Only the first call while stopped launches a TaskLoop on a new cached thread pool; later
     * calls do nothing. It returns 0 either way.
     */
    public int start() {
        if (!running) {
            running = true;
            Config.stopped = false;
            Executors.newCachedThreadPool().submit(new TaskLoop());
        }
        return 0;
    }

    /**
     * running is cleared before clearChannels queues CLOSE_ALL, so the loop sees false after
     * handling it and exits. clearChannels waits for the handler or the timeout.
     */
    public int stop() {
        if (running) {
            running = false;
            Config.stopped = true;
            this.clearChannels();
        }
        return 0;
    }

    /**
     * Waits for CREATE and returns the new channel's id, or 0 for a duplicate name or null
     * argument.
     */
    public int openSession(String sessionName, String version) {
        return sendCommand(0, Command.CREATE, true, 0, sessionName, version);
    }

    /**
     * Returns true at once, before the value is parsed, so a bad value goes unreported.
     */
    public boolean setStringOption(String key, String value) {
        sendCommand(0, Command.SET_STRING_OPTION, false, 0, key, value);
        return true;
    }

    /**
     * The int value travels in param1 while key goes in name.
     */
    public boolean setIntOption(String key, int value) {
        sendCommand(0, Command.SET_INT_OPTION, false, value, key, null);
        return true;
    }

    public boolean updateChannelParams(int channelId, String key, String value, long genericLong) {
        sendRequest(channelId, Command.UPDATE, false, 0, 0, null, key, value, null, genericLong, 0L, 0L, 0, null, null);
        return true;
    }

    /**
     * Fire-and-forget, like most methods below: true means only that the request was queued.
     */
    public boolean startChannel(int channelId) {
        sendCommand(channelId, Command.START, false, 0);
        return true;
    }

    public boolean stopChannel(int channelId) {
        sendCommand(channelId, Command.STOP, false, 0);
        return true;
    }

    /**
     * closeAll becomes param1 1 or 0, which closeChannel turns into prepareClose(true or false).
     */
    public boolean closeChannel(int channelId, boolean closeAll) {
        sendCommand(channelId, Command.CLOSE, false, closeAll ? 1 : 0);
        return true;
    }

    /**
     * true means the channel existed when the request ran; a timeout returns whatever result holds
     * then.
     */
    public boolean bindCallback(int channelId, Callback callback) {
        return sendRequest(channelId, Command.BIND_CALLBACK, true, 0, 0, null, null, null, callback, 0L, 0L, 0L, 0, null, null) > 0;
    }

    /**
     * output must have at least one slot; it receives the status text, and the return is the state
     * or 0.
     */
    public int queryChannelStatus(int channelId, String[] output) {
        return sendRequest(channelId, Command.QUERY_STATUS, true, 0, 0, null, null, null, null, 0L, 0L, 0L, 0, output, null);
    }

    /**
     * CLOSE_ALL goes through the ordinary enqueue path, not the priority one, and the caller
     * waits.
     */
    public int clearChannels() {
        return sendCommand(0, Command.CLOSE_ALL, true, 0, null, null);
    }

    public boolean sendData(int channelId, String data, int flags, String[] output) {
        sendRequest(channelId, Command.SEND_DATA, false, 0, 0, null, data, null, null, flags, 0L, 0L, flags, output, null);
        return true;
    }

    public boolean setChannelOption(int channelId, int optionValue) {
        sendCommand(channelId, Command.SET_OPTION, false, optionValue);
        return true;
    }

    public boolean setChannelFlag(int channelId, int flagMask, int flagValue) {
        sendCommand(channelId, Command.SET_FLAG, false, flagMask, flagValue, 0L);
        return true;
    }

    /**
     * Counts sentBytes on the calling thread before the request is even queued.
     */
    public boolean sendPacket(int channelId, int flags, long timestamp, int dataLen, byte[] data) {
        this.addSentBytes(dataLen);
        sendRequest(channelId, Command.SEND_PACKET, false, flags, dataLen, data, null, null, null, timestamp, 0L, 0L, 0, null, null);
        return true;
    }

    public boolean sendTo(int channelId, int size, int offset) {
        sendRequest(channelId, Command.SEND_TO, false, size, 0, null, null, null, null, offset, 0L, 0L, 0, null, null);
        return true;
    }

    public boolean receiveFrom(int channelId, int size, int offset) {
        sendRequest(channelId, Command.RECEIVE_FROM, false, size, 0, null, null, null, null, offset, 0L, 0L, 0, null, null);
        return true;
    }

    public boolean sendBuffer(int channelId, int arg1, int arg2, int arg3, int arg4, byte[] data) {
        sendRequest(channelId, Command.SEND_BUFFER, false, 0, arg4, data, null, null, null, arg1, arg2, arg3, 0, null, null);
        return true;
    }

    /**
     * check must not be null, since its length is read while building the request.
     */
    public boolean registerListener(byte[] check, Listener listener) {
        // The check bytes travel as data, with their length in param2, and as the key that the
        // handler looks up for channel -1.
        sendRequest(-1, Command.REGISTER_LISTENER, false, 0, check.length, check, null, new String(check), null, 0L, 0L, 0L, 0, null, listener);
        return true;
    }

    public boolean sendBytes(int channelId, int flags, int dataLen, byte[] data) {
        sendRequest(channelId, Command.SEND_BYTES, false, flags, dataLen, data, null, null, null, 0L, 0L, 0L, 0, null, null);
        return true;
    }

    public boolean configureBuffer(int channelId, int total, int genericInt, int flags, int chunkSize) {
        sendRequest(channelId, Command.CONFIGURE_BUFFER, false, total, 0, null, null, null, null, genericInt, flags, chunkSize, 0, null, null);
        return true;
    }

    public boolean pauseChannel(int channelId, int flags) {
        sendCommand(channelId, Command.PAUSE, false, flags);
        return true;
    }

    public boolean resumeChannel(int channelId, int flags) {
        sendCommand(channelId, Command.RESUME, false, flags);
        return true;
    }

    public boolean flushChannel(int channelId, int flags) {
        sendCommand(channelId, Command.FLUSH, false, flags);
        return true;
    }

    /**
     * frameSize and offset are narrowed to int by the handler.
     */
    public boolean sendFrame(int channelId, int timestamp, long frameSize, long offset, int dataLen, byte[] data) {
        this.addSentBytes(dataLen);
        sendRequest(channelId, Command.SEND_FRAME, false, timestamp, dataLen, data, null, null, null, frameSize, offset, 0L, 0, null, null);
        return true;
    }

    public boolean sendChunk(int channelId, int chunkIdx, int chunkSize, int flags, int timestamp) {
        sendRequest(channelId, Command.SEND_CHUNK, false, chunkIdx, 0, null, null, null, null, chunkSize, flags, timestamp, 0, null, null);
        return true;
    }

    public boolean sendChunkData(int channelId, int arg, int dataLen, byte[] data) {
        sendRequest(channelId, Command.SEND_CHUNK_DATA, false, arg, dataLen, data, null, null, null, 0L, 0L, 0L, 0, null, null);
        return true;
    }

    public boolean setChannelSize(int channelId, int arg1, int arg2) {
        sendRequest(channelId, Command.SET_SIZE, false, 0, 0, null, null, null, null, arg1, arg2, 0L, 0, null, null);
        return true;
    }

    public boolean setChannelLimit(int channelId, int limit, int value) {
        sendRequest(channelId, Command.SET_LIMIT, false, limit, 0, null, null, null, null, value, 0L, 0L, 0, null, null);
        return true;
    }

    public boolean setChannelRate(int channelId, int rate) {
        sendRequest(channelId, Command.SET_RATE, false, rate, 0, null, null, null, null, 0L, 0L, 0L, 0, null, null);
        return true;
    }

    /**
     * Channel id 0 is ignored; the handler acts on the shared handler object.
     */
    public boolean flushHandler() {
        sendRequest(0, Command.FLUSH_HANDLER, false, 0, 0, null, null, null, null, 0L, 0L, 0L, 0, null, null);
        return true;
    }

    public boolean setChannelWindow(int channelId, int count, int metric) {
        sendRequest(channelId, Command.SET_WINDOW, false, 0, 0, null, null, null, null, count, metric, 0L, 0, null, null);
        return true;
    }

    public boolean setChannelBuffer(int channelId, int unit, int offset, int size) {
        sendRequest(channelId, Command.SET_BUFFER, false, unit, 0, null, null, null, null, offset, size, 0L, 0, null, null);
        return true;
    }

    public boolean setChannelCount(int channelId, int arg1, int arg2, int arg3) {
        sendRequest(channelId, Command.SET_COUNT, false, arg1, 0, null, null, null, null, arg2, arg3, 0L, 0, null, null);
        return true;
    }

    public boolean setChannelDual(int channelId, int arg1) {
        sendRequest(channelId, Command.CHECK, false, 0, 0, null, null, null, null, arg1, 0L, 0L, 0, null, null);
        return true;
    }

    public boolean setChannelDual(int channelId, int arg1, int arg2) {
        sendRequest(channelId, Command.SET_SIZE, false, 0, 0, null, null, null, null, arg1, arg2, 0L, 0, null, null);
        return true;
    }

    public boolean setChannelDualRaw(int channelId, int arg1, int arg2) {
        sendRequest(channelId, Command.SET_DUAL, false, 0, 0, null, null, null, null, arg1, arg2, 0L, 0, null, null);
        return true;
    }

    /**
     * Records the highest size seen in Config.maxQueueSize and returns integer percent of
     * capacity: 300 queued out of 1024 gives 300 * 100 / 1024 = 29.
     */
    public int getLoadPercent() {
        int size = this.queue.size();
        if (size > Config.maxQueueSize) {
            Config.maxQueueSize = size;
        }
        return size * 100 / this.queueCapacity;
    }

    /**
     * A plain volatile read; no lock needed.
     */
    public long getSentBytes() {
        return this.sentBytes;
    }

    public long getRecvBytes() {
        return this.recvBytes;
    }

    /**
     * handler stays null until first use; queueCapacity and the queue's size share the same value
     * of 1024.
     */
    public ChannelManager() {
        this.running = false;
        this.nextId = 1;
        this.queueCapacity = 1024;
        this.queue = new MessageQueue(this.queueCapacity);
        this.channels = new ArrayList();
        this.handler = null;
        this.sentBytes = 0L;
        this.recvBytes = 0L;
    }

    /**
     * This is the single consumer of the queue. It exits with the CLOSE_ALL that stop() queues,
     * and each pass handles at most one request.
     */
    class TaskLoop implements Runnable {
        @Override
        public void run() {
            // lastTick marks the last channel tick; the loop compares the wall clock with it on
            // every pass.
            long lastTick = System.currentTimeMillis();
            while (true) {
                try {
                    Request msg = null;
                    // poll quickly while channels exist, otherwise wait up to ten minutes
                    if (ChannelManager.this.channels.size() > 0) {
                        msg = (Request) ChannelManager.this.queue.poll(100L);
                    } else {
                        msg = (Request) ChannelManager.this.queue.poll(600000L);
                    }
                    if (msg != null) {
                        ChannelManager.this.routeRequest(msg);
                        // A CLOSE_ALL sent by clearChannels while running is true keeps the loop
                        // going; only the one stop() queues ends it.
                        if (msg.command == Command.CLOSE_ALL && !ChannelManager.this.running) {
                            return;
                        }
                    }
                    // Refreshed on every pass, including passes where the poll timed out.
                    Config.queueLoad = ChannelManager.this.getLoadPercent();
                    long now = System.currentTimeMillis();
                    // Ticks when more than 1 s has passed or the clock went backwards; from
                    // lastTick 10000 a pass at 11200 ticks, while a pass at 10800 does not.
                    if (now - lastTick > 1000L || now < lastTick) {
                        // A gap over 3 s is recorded as slow with the command just handled, e.g. a
                        // 3500 ms gap stores 3500. Once BIND_CALLBACK is recorded it stays,
                        // because this test then always fails. The gap includes poll waiting time
                        // as well as handling.
                        if (now - lastTick > 3000L && Config.slowCommand != Command.BIND_CALLBACK) {
                            if (msg != null) {
                                Config.slowDuration = now - lastTick;
                                Config.slowCommand = msg.command;
                            }
                        }
                        ChannelManager.this.updateChannels(now);
                        lastTick = now;
                    }
                } catch (Exception ex) {
                    if (Config.debug) {
                        StringWriter info = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(info);
                        ex.printStackTrace(printWriter);
                        Logger.log("TaskMgr run exception!" + info.toString());
                    }
                } catch (OutOfMemoryError err) {
                    // Only the first error moves state 0 to 1; the limits become 3072 * 1024 =
                    // 3145728 and 512 * 1024 = 524288.
                    if (Config.memoryState == 0) {
                        Config.memoryState = 1;
                        Config.lowMemoryTime = System.currentTimeMillis();
                        Config.memoryLimit = 3072 * 1024;
                        Config.bufferLimit = 512 * 1024;
                    }
                }
            }
        }
    }
}
