package com.idejian.cartoon;

/**
 * Told when the cartoon reader's default config changes.
 */
public interface IDefaultConfigListener {
}
