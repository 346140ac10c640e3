package com.ak.torch.common.bridge;

public class BridgeObjectProxy implements BridgeObject {
    private BridgeObject mBridgeObject;

    public BridgeObjectProxy(BridgeObject bridgeObject) {
        mBridgeObject = bridgeObject;
    }

    public BridgeObjectProxy() {
    }

    @Override
    public Object invoke(int id, Object... o) {
        return mBridgeObject.invoke(id, o);
    }

    public static BridgeObjectProxy create(BridgeObject bridgeObject) {
        return new BridgeObjectProxy(bridgeObject);
    }

    @SuppressWarnings("unchecked")
    public static <T> T check(Object source, Object def) {
        return (T) (source != null ? source : def);
    }
}
