package com.torbedor.iReader.task.read;

/** Counts reading time for reading tasks. */
public interface IReadTaskProgressManager {
}
