/*
 * Shell and core call each other via invoke: integer command plus arguments.
 */
package com.ak.torch.common.bridge;

/**
 * 壳与内核之间的通信接口：以整型指令码传递调用
 */
public interface BridgeObject {
    Object invoke(int id, Object... o);
}
