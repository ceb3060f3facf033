/*
 * Provider that names SystemMonitorPlate as the plate class and marks it with the localized text
 * for FS-Module-System_Monitor, the root menu entry's key.
 */
package com.fr.fs.systemmonitor;

import com.fr.fs.FSPlate;
import com.fr.fs.fun.impl.AbstractPlateProvider;
import com.fr.general.Inter;

/*
* 系统监控
*/
public class SystemMonitorPlateImpl extends AbstractPlateProvider {
    @Override
    public Class<? extends FSPlate> classForPlate() {
        return SystemMonitorPlate.class;
    }

    @Override
    public String mark() {
        return Inter.getLocText("FS-Module-System_Monitor");
    }
}
