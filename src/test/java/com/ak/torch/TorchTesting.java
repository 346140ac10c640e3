package com.ak.torch;


import com.ak.torch.shell.core.Bridge;
import com.ak.torch.shell.core.CoreLoader;

import java.lang.reflect.Field;

/** Lets a test load the ad core anew. */
public final class TorchTesting {
    private TorchTesting() {
    }

    /** Forgets the core that CoreLoader keeps for the whole process, so that the next call loads it anew. */
    public static void forgetCore() throws Exception {
        // The field is private, so it is reached by reflection; the name must match CoreLoader's
        // field or this throws NoSuchFieldException.
        Field field = CoreLoader.class.getDeclaredField("coreProxy");
        field.setAccessible(true);
        synchronized (Bridge.class) {
            field.set(null, null);
        }
    }
}
