package com.torbedor.iReader.ui.view.api;

/**
 * A page of list data: the data, whether it is empty and whether a further page follows.
 */
public interface IListData<T> {

    T getData();

    boolean isEmpty();

    boolean hasMore();
}
