package com.idejian.cartoon;

/**
 * The cartoon reader's event callback.
 */
public interface ICallbackEvent {
}
