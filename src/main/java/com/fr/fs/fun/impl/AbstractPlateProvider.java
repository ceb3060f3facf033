package com.fr.fs.fun.impl;

import com.fr.fs.FSPlate;

/**
 * Names a plate class and the mark it is shown under.
 */
public abstract class AbstractPlateProvider {

    public abstract Class<? extends FSPlate> classForPlate();

    public abstract String mark();
}
