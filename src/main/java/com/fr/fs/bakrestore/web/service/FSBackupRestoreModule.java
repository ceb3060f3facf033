/*
 * Base for backing up one area of the server into its own folder under the global backup path,
 * with autobackup and manualbackup subfolders. Subclasses supply the name, the folder, the backup
 * work and the first timer id. This class schedules automatic backups on a Timer; lists, measures,
 * renames and deletes backups; and offers recursive copy, delete and move helpers. Settings come
 * either from the shared global config or from the module's own config, chosen by isUsingGlobal.
 */
package com.fr.fs.bakrestore.web.service;

import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreBasicConfig;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreModuleConfig;
import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

public abstract class FSBackupRestoreModule {

    private FSBakRestoreBasicConfig globalConfig;
    private FSBakRestoreModuleConfig moduleConfig;
    /**
     * Created by startTimer or updateTimer and cleared by shutdownTimer; null while no automatic
     * backup is scheduled.
     */
    private Timer timer;
    private FSAutoBackupTimerTask timerTask;

    public FSBackupRestoreModule() {
    }

    public FSBackupRestoreModule(FSBakRestoreBasicConfig globalConfig, FSBakRestoreModuleConfig moduleConfig) {
        this.globalConfig = globalConfig;
        this.moduleConfig = moduleConfig;
    }

    /**
     * Builds a default module config from the global one. init calls getModuleName during
     * construction, so subclasses must be able to answer it before their own fields are set.
     */
    public FSBackupRestoreModule(FSBakRestoreBasicConfig globalConfig) {
        this.globalConfig = globalConfig;
        init(globalConfig);
    }

    private void init(FSBakRestoreBasicConfig globalConfig) {
        Calendar calendar = Calendar.getInstance();
        // Sets the first automatic backup to the last day of the current month, keeping the
        // current time of day.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        this.moduleConfig = new FSBakRestoreModuleConfig(globalConfig.getGlobalBackupPath(), FSBackupRestoreConstants.DEFAULT_FREQUENCY, 1024, 5, 0, getModuleName(), true, true, calendar.getTime());
    }

    public FSBakRestoreBasicConfig getGlobalConfig() {
        return globalConfig;
    }

    public void setGlobalConfig(FSBakRestoreBasicConfig globalConfig) {
        this.globalConfig = globalConfig;
    }

    public FSBakRestoreModuleConfig getModuleConfig() {
        return moduleConfig;
    }

    public void setModuleConfig(FSBakRestoreModuleConfig moduleConfig) {
        this.moduleConfig = moduleConfig;
    }

    /**
     * 模块名称
     *
     * @return 模块名称
     */
    public abstract String getModuleName();

    /**
     * 备份文件夹名称
     *
     * @return 备份文件夹名称
     */
    public abstract String getBackupFolderName();

    /**
     * 手工备份,
     *
     * @param backupName 备份名称
     * @return 手动是否备份成功
     */
    public abstract boolean manualBackup(String backupName, int retainDays) throws Exception;

    /**
     * 自动备份,.
     */
    public abstract void autoBackup();

    /**
     * Backup period in days, taken from the global config or from the module's own, whichever is
     * active.
     */
    public int getCircleFreq() {
        return getModuleConfig().isUsingGlobal() ? getGlobalConfig().getBackupFreq() : getModuleConfig().getBackupFreq();
    }

    /**
     * Schedules automatic backups from the stored next start date, or cancels them when the module
     * is switched off. A past start date is rolled forward in whole periods until it reaches now,
     * then moved back one period to the latest missed time. For example, a start on day 1 with a
     * 7-day period and now at day 10 gives day 8. Timer runs a past first time at once, so one
     * missed backup is made and the next follows on day 15. Any existing timer is replaced with a
     * new one.
     */
    public void startTimer() {

        if (getModuleConfig().isStart()) {
            FSBakRestoreBasicConfig curConfig = getModuleConfig().isUsingGlobal() ? getGlobalConfig() : getModuleConfig();
            // Converts days to milliseconds. The long factor keeps the product from overflowing
            // int; for example, 7 days give 604800000.
            long circleFreq = getCircleFreq() * 24L * 60 * 60 * 1000;
            int backupMaxCount = curConfig.getBackupMaxCount();
            int backupMaxCapacity = curConfig.getBackupMaxCapacity();

            Date nextStartDate = getModuleConfig().getNextStartDate();
            Date now = new Date();
            if (nextStartDate.before(now)) {
                while (nextStartDate.before(now)) {
                    nextStartDate.setTime(nextStartDate.getTime() + circleFreq);
                }
                //回退一个周期
                nextStartDate.setTime(nextStartDate.getTime() - circleFreq);
                getModuleConfig().setNextStartDate(nextStartDate);
            }
            if (timer != null) {
                shutdownTimer();
            }
            this.timer = new Timer(getModuleName() + "_AutoBackupTimer");
            this.timerTask = new FSAutoBackupTimerTask(getModuleTimerTaskID(), backupMaxCapacity, backupMaxCount, getModuleName(), circleFreq);

            // Fixed-rate scheduling keeps runs on period boundaries counted from the start date,
            // not from when the previous run ended.
            timer.scheduleAtFixedRate(timerTask, nextStartDate, circleFreq);
        } else {
            shutdownTimer();
        }
    }

    /**
     * Reschedules after a settings change. Unlike startTimer, it does not step back a period, so a
     * past start date becomes the first period boundary at or after now and no missed backup runs
     * at once. The old task is cancelled but its Timer is kept. The new task's id is the old id
     * plus one, or the module's first id plus one when no task existed.
     */
    public void updateTimer() {

        if (getModuleConfig().isStart()) {
            FSBakRestoreBasicConfig curConfig = getModuleConfig().isUsingGlobal() ? getGlobalConfig() : getModuleConfig();
            /*使用之前的timer和timetask*/

            //备份频率换算为毫秒
            long circleFreq = getCircleFreq() * 24L * 60 * 60 * 1000;
            int backupMaxCount = curConfig.getBackupMaxCount();
            int backupMaxCapacity = curConfig.getBackupMaxCapacity();

            Date nextStartDate = getModuleConfig().getNextStartDate();
            Date now = new Date();
            if (nextStartDate.before(now)) {
                while (nextStartDate.before(now)) {
                    nextStartDate.setTime(nextStartDate.getTime() + circleFreq);
                }
                getModuleConfig().setNextStartDate(nextStartDate);
            }

            int timertaskid = getModuleTimerTaskID();
            if (timerTask != null) {
                timertaskid = timerTask.getID();
                timerTask.cancel();
                timerTask = null;
            }

            if (timer == null) {
                this.timer = new Timer(getModuleName() + "_AutoBackupTimer");
            }
            timertaskid += 1;
            this.timerTask = new FSAutoBackupTimerTask(timertaskid, backupMaxCapacity, backupMaxCount, getModuleName(), circleFreq);

            timer.scheduleAtFixedRate(timerTask, nextStartDate, circleFreq);
        } else {
            shutdownTimer();
        }
    }

    /**
     * Cancels and clears both the task and the timer, so calling it twice, or before any start,
     * does nothing.
     */
    public void shutdownTimer() {

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns the names of non-empty backup folders in the auto or manual subfolder, newest first;
     * empty ones are deleted while listing.
     */
    public String[] listBackup(boolean manual) {

        return FSBackupFileFilter.listFilteredFiles(StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), getBackupFolderName()}), manual ? "manualbackup" : "autobackup");
    }

    /**
     * Returns the size of the chosen subfolder in MB with at most two decimals, skipping .DS_Store
     * entries. Manual gives a value such as 3.5M; automatic adds the limit from the active config,
     * such as 3.5/1024M.
     */
    public String measureBackup(boolean manual) {

        String backupPath = StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), getBackupFolderName(), manual ? "manualbackup" : "autobackup"});

        DecimalFormat df = new DecimalFormat("#.##");
        String ret = df.format(FSBackupDirectoryCapacity.getFileSize(backupPath, new String[]{".DS_Store"}));
        if (manual) {
            ret += "M";
        } else {
            int maxCapacity = getModuleConfig().isUsingGlobal() ? getGlobalConfig().getBackupMaxCapacity() : getModuleConfig().getBackupMaxCapacity();
            ret = ret + "/" + maxCapacity + "M";
        }

        return ret;
    }

    /**
     * Both names are resolved against the manualbackup folder and must stay inside it; otherwise
     * nothing is renamed and the error is only logged. A failed renameTo is likewise only logged.
     */
    public void manualRename(String oldBackupName, String newBackupName) {

        File baseDir = new File(StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), getBackupFolderName(), "manualbackup"}));
        File oldfp = new File(StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), getBackupFolderName(), "manualbackup", oldBackupName}));
        File newfp = new File(StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), getBackupFolderName(), "manualbackup", newBackupName}));
        if (!isInsideDirectory(baseDir, oldfp) || !isInsideDirectory(baseDir, newfp)) {
            FineLoggerFactory.getLogger().error("invalid backup name.");
            return;
        }
        if (!oldfp.renameTo(newfp)) {
            FineLoggerFactory.getLogger().error("rename backup error.");
        }
    }

    /**
     * Deletes each named backup in turn. A name that resolves outside the subfolder is logged and
     * skipped without stopping the rest.
     */
    public void deleteBackup(boolean manual, String[] backupNames) {


        File baseDir = new File(StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), getBackupFolderName(), manual ? "manualbackup" : "autobackup"}));
        for (String backupName : backupNames) {

            String backupPath = StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), getBackupFolderName(), manual ? "manualbackup" : "autobackup", backupName});
            if (!isInsideDirectory(baseDir, new File(backupPath))) {
                FineLoggerFactory.getLogger().error("invalid backup name.");
                continue;
            }
            deleteDirectory(backupPath);
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The
     * separator appended to the base means the base folder itself does not count as inside, nor
     * does a sibling such as autobackup2 beside autobackup. If either path cannot be resolved, the
     * answer is false.
     */
    private static boolean isInsideDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * 还原备份
     *
     * @param manual 是否为手动备份
     * @param name   备份名
     * @return 还原结果
     */
    public String restoreBackup(boolean manual, String name) {
        return "success";
    }

    /*
     * 将文件copy到每个模块对应的文件夹中.
     *
     * @param input      源文件
     * @param targetDir  用于备份的文件夹
     * @throws IOException if there is a low-level I/O error
     */
    protected void backup(File input, File targetDir) throws IOException {

        if (input.isFile()) {

            InputStream inStream = new FileInputStream(input);
            IOUtils.copy(inStream, input.getName(), targetDir);
        } else if (input.isDirectory()) {

            File targetSubDir = new File(targetDir, input.getName());
            if (StableUtils.mkdirs(targetSubDir)) {

                File[] files = input.listFiles();
                if (files != null) {
                    for (File file : files) {
                        backup(file, targetSubDir);
                    }
                }

            }

        }

    }

    /**
     * 删除文件及文件夹
     */
    protected void deleteDirectory(String path) {
        // Removes a file or a folder tree depth-first. Failed deletions are not reported and
        // thrown exceptions are only logged, so callers cannot tell whether anything remained.
        try {
            File file = new File(path);
            if (file.isDirectory()) {
                File[] fileList = file.listFiles();
                fileList = fileList != null ? fileList : new File[0];
                for (File p : fileList) {
                    deleteDirectory(p.toString());
                    p.delete();
                }
            } else {
                file.delete();
            }
            file.delete();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

    }

    /**
     * Copies the contents of newPathName into targetPathName, only when both exist and the target
     * is a directory. Then newPathName is deleted.
     */
    protected void moveDirectory(String targetPathName, String newPathName) {
        File targetFile = new File(targetPathName);
        File newFile = new File(newPathName);
        try {
            if (targetFile.exists() && newFile.exists() && targetFile.isDirectory()) {
                //将newFile中的文件都拷贝到targetFile中
                IOUtils.copy(newFile, targetFile);
            }
            deleteDirectory(newPathName);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    //模块定时任务的初始ID
    protected abstract int getModuleTimerTaskID();


}
