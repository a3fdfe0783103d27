package com.briridor.virtuososdk.internal.interfaces.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>Class that provides support for two interfaces introduces so providers/consumers
 * can pass work on to worker threads dynamically.</p>
 *
 */
public final class ProviderConsumer {

    private  ProviderConsumer(){}

    /**
     * <p>A provider object provides a holder for a consumable object type.</p>
     *
     */
    public interface IConsumableObjectProvider<T> {
        T dataHolder();
    }

    /**
     * <p>A Consumable object takes something to do and does it.</p>
     *
     */
    public interface IConsumable<T extends IConsumable.IConsumableData<Data>,Data>{

        public void Consume(T provided);

        public interface IConsumableData<Data> {
            Data data();
        }
    }

    /**
     * <p>Interface uses for any consumables/data objects
     * where we have a builder which can generate that consumables/data.</p>
     */
    public interface IBuilder<T>{
        T build();
    }

    /**
     * Hands out numbered slots, one per worker, each with its own queue and thread. Callers take a
     * slot, put work on it and hand it back; after Release every request gets -1, which put,
     * hasTasks and releaseQueue treat as a no-op.
     */
    public static final class ProviderConsumerQueueMgr<T extends IConsumable.IConsumableData<Data>, Data> implements ProviderConsumer.IConsumableObjectProvider<Data> {

        @SuppressWarnings("unchecked")
        final ProviderConsumerQueueMgr<T,Data>.ConsumerWorker[] consumers;

        final int perConsumerSize;

        final AtomicInteger counter;

        final LinkedBlockingQueue<Integer> freeIndices;

        final ExecutorService executor;

        final Object lock = new Object();

        private AtomicBoolean released = new AtomicBoolean(false);


        final IBuilder<IConsumable<T,Data>> consumerBuilder;

        final IBuilder<Data> dataBuilder;


        /**
         * <p>Method with which a provider can request a free message to send off.</p>
         * @return Integer which maps onto a consumer
         * @throws InterruptedException
         */
        public Integer requestQueue() throws InterruptedException {

            // The lock is shared with Release for the released check only; take waits outside
            // the lock, so releaseQueue and Release can run while a requester is blocked.
            synchronized (lock) {
                if(released.get()) {
                    return -1;
                }
            }
            // Once Release has filled the queue with -1, waiting requesters can only get
            // -1, never a real slot. A taken -1 is put back for any other waiter.
            Integer index = freeIndices.take();
            if (index == -1) freeIndices.offer(-1);
            return index;

        }

        /**
         * <p>Method with which a provider can release a message index back into the queue.</p>
         * @param i Integer
         * @throws InterruptedException
         */
        public void releaseQueue(int i) throws InterruptedException{

            synchronized (lock) {

                // After release, slots are not handed back, so the queue keeps only the -1 values
                // Release put there.
                if(!released.get() && i !=-1){
                    freeIndices.put(i);
                }

            }

        }

        /**
         * <p>Method with which a provider can check if a consumer has pending tasks.</p>
         * @param i Integer
         * @return true if pending tasks else false.
         */
        public boolean hasTasks(int i){
            // -1 is the released marker from requestQueue and has no worker.
            if (i==-1) return false;
            return consumers[i].hasPending();
        }

        /**
         * <p>Method with which a provider can put a message onto the indexed queue.</p>
         * @param messageIndex Integer from a consumer
         * @param data T the data to put onto the queue.
         * @throws InterruptedException
         */
        public void put(int messageIndex, T data) throws InterruptedException {

            // Work put after release or on slot -1 is dropped without notice.
            if (!released.get() && messageIndex!=-1)
            	consumers[messageIndex].enqueue(new DataMessage(data));

        }

        /* (non-Javadoc)
         * @see com.briridor.virtuososdk.internal.interfaces.concurrent.ProviderConsumer.IConsumableObjectProvider#dataHolder()
         */
        @Override
        public Data dataHolder() {
            return dataBuilder.build();
        }

        /**
         * <p>Builds a new ProviderConsumerQueueMgr which auto spawns the different threads.</p>
         * @param capacity Capacity of the queue.
         * @param consumerCount The number of consumers
         * @param totalQueueSize  The total size of queue.
         */
        public ProviderConsumerQueueMgr(int capacity, int consumerCount, int totalQueueSize,
                IBuilder<IConsumable<T,Data>> consumerBuilder, IBuilder<Data> dataBuilder) {

            this.consumerBuilder = consumerBuilder;
            this.dataBuilder = dataBuilder;
            // Stored only; integer division, so 10 over 3 consumers gives 3. Throws
            // ArithmeticException when consumerCount is 0.
            perConsumerSize = totalQueueSize / consumerCount;
            counter = new AtomicInteger(0);
            freeIndices = new LinkedBlockingQueue<Integer>(capacity);

            // Workers, the thread pool and freeIndices are all sized by capacity; consumerCount
            // and totalQueueSize do not set the number of threads.
            consumers = new ProviderConsumerQueueMgr.ConsumerWorker[capacity];

            executor = Executors.newFixedThreadPool(capacity, new CnCThreadFactory("consumers"));

            for (int i=0;i<capacity; i++){
                try {
                    // The slot index is queued before its worker exists. If an interrupt stops the
                    // loop, the slots from there on have null workers.
                    freeIndices.put(i);
                    consumers[i] = new ConsumerWorker(consumerBuilder.build(), new LinkedBlockingQueue<Message2>());
                    executor.execute(consumers[i]);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        /**
         * <p>Releases this ProviderConsumerQueueMgr shutting down the consumer threads
         * as soon as any pending tasks are finished.</p>
         */
        public void Release() {
            // The flag is set before the lock is taken, so new requests and puts stop at once
            // while Release waits for the lock.
            released.set(true);

            try {
                synchronized (lock) {
                    freeIndices.clear();
                    // One -1 per worker, so blocked or later requesters always get the released
                    // marker. The ReleaseMessage bypasses the released check in enqueue because it
                    // is a sentinel.
                    for(ProviderConsumerQueueMgr<T,Data>.ConsumerWorker c :consumers) {
                        freeIndices.put(-1);
                        c.enqueue(new ReleaseMessage());
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // shutdown lets each worker finish the messages queued ahead of its sentinel.
            executor.shutdown();
        }

        /**
         * <p>Returns if the ProviderConsumerQueueMgr has been released and finish pending tasks.</p>
         * @return boolean true if flagged to release not any more tasks and no more tasks running.
         */
        public boolean isReleased() {

            // running is a plain field written by worker threads, so this read has no visibility
            // guarantee; isTerminated below covers the finished case.
            for(ProviderConsumerQueueMgr<T,Data>.ConsumerWorker cw : consumers) {
                if(cw.running) return false;
            }

            return (released.get() && executor.isTerminated())?true:false;
        }

        private  class DataMessage extends Message2 {
            public DataMessage(T data) {
                super(data, false);
            }
        }

        private  class ReleaseMessage extends Message2 {
            public ReleaseMessage() {
                super(null, true);
            }
        }

        /**
         * The sentinel flag tells a worker to leave its loop; data is null for the release
         * message.
         */
        private abstract class Message2 {
            protected Message2(T data, boolean sentinel) {
                this.data = data;
                this.sentinel = sentinel;
            }
            final T data;
            final boolean sentinel;
        }

        /**
         * Consumes a message.
         */
        private class ConsumerWorker implements Runnable {

            final LinkedBlockingQueue<ProviderConsumerQueueMgr<T,Data>.Message2> queue;
            final IConsumable<T,Data> consumer;

            boolean running = true;

            public ConsumerWorker(IConsumable<T,Data> consumer, LinkedBlockingQueue<ProviderConsumerQueueMgr<T,Data>.Message2> queue) {
                this.consumer = consumer;
                this.queue = queue;
            }
            /**
             * <p>Places a message in the consumers queue to be put onto the worker thread.</p>
             * @param data message to enqueue.
             * @throws InterruptedException
             */
            public void enqueue(ProviderConsumerQueueMgr<T,Data>.Message2 data) throws InterruptedException {
                // Only release sentinels are accepted once released, so the sentinel stays the
                // last message a worker sees.
                if(released.get() && !data.sentinel) return;
                
                queue.put(data);
            }

            public boolean hasPending() {
                if(queue.size()>0) {
                    return true;
                }
                return false;
            }


            @Override
            public void run() {


                try {
                    ProviderConsumerQueueMgr<T,Data>.Message2 mqi = queue.take();

                    // Messages queued behind the sentinel are never consumed. An unchecked
                    // exception from Consume is logged and the loop goes on.
                    while(!mqi.sentinel){

                        try {
                            consumer.Consume( mqi.data);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        mqi = queue.take();
                    }

                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                running = false;
            }
        }
    }
}
