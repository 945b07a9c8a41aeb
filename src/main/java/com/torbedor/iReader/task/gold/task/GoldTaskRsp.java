package com.torbedor.iReader.task.gold.task;

/** A gold task answer. */
public class GoldTaskRsp {
}
