package com.torbedor.iReader.task;

/** A reading task answer. */
public class TaskRsp {
}
