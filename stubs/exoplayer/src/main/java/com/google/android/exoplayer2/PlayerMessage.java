/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2;

/** A message to a renderer (here: the surface it draws on), delivered at once. */
public final class PlayerMessage {
    private final Renderer target;
    private int type;
    private Object payload;
    private boolean delivered;

    PlayerMessage(Renderer target) {
        this.target = target;
    }

    public PlayerMessage setType(int type) {
        this.type = type;
        return this;
    }

    public PlayerMessage setPayload(Object payload) {
        this.payload = payload;
        return this;
    }

    public PlayerMessage send() {
        if (target instanceof BaseRenderer) ((BaseRenderer) target).handleMessage(type, payload);
        delivered = true;
        return this;
    }

    public synchronized boolean blockUntilDelivered() {
        return delivered;
    }
}
