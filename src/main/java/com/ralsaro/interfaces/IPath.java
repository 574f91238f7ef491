package com.ralsaro.interfaces;

import java.io.File;

/**
 * The file path contract.
 */

public interface IPath {

    /**
     * File this object refers to.
     */
    File getFile();
}
