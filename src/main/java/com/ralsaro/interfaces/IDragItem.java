/*
 * Contract for items that store, clear and report a drag index.
 */
package com.ralsaro.interfaces;

public interface IDragItem {

    void dragIndex(int index);

    void resetIndex();

    int getDragIndex();
}
