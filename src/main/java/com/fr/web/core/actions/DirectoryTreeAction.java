/*
 * Answers the "ecp_tree" command by walking the directories under the web root and printing them
 * as a nested JSON array. actionCMD lists the root entries and passes them to buildNodes.
 * buildNodes keeps only directories through listDirectories, sorts them by lower-cased name, and
 * recurses into every folder that has entries. One IdGenerator is shared through the whole walk,
 * so every node's id comes from a single sequence. Loading the class first runs the FineAssist and
 * license checks in the static block, and an exception from either stops the class from
 * initialising.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 以 JSON 输出 web 根目录下的目录树
 * 
 */
public class DirectoryTreeAction extends ActionNoSessionCMD {
	// 类加载时校验 FineAssist 与许可证
	static{
		// The assist check runs before the license check. A RuntimeException from either becomes
		// an ExceptionInInitializerError, so no instance of this class can be created.
		checkAssistSignature();
		checkLicense();
	}
	public String getCMD() {
        return "ecp_tree";
    }

    /**
     * 执行请求
     * @param req request
     * @param res response
     * @param cmd 该方法中未使用
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String cmd) throws Exception {
        IdGenerator idGenerator = new IdGenerator();
        PrintWriter pw = WebUtils.createPrintWriter(res);
        // The web root must be a readable directory; listFiles returns null otherwise, and the
        // result goes straight into buildNodes and then listDirectories.
        File rootFile = new File(FRContext.getCommonOperator().getWebRootPath());
        File[] files = rootFile.listFiles();
        // The generator is created once per request and passed down every recursive call, so
        // nested nodes draw ids from the same sequence as top-level ones.
        JSONArray nodes = buildNodes(files, idGenerator);
        pw.print(nodes.toString());
        pw.flush();
        pw.close();
    }

    /**
     * Builds one JSON object per subdirectory of files, in sorted order, and drops plain files, so
     * a folder holding only files yields an empty array. Each node gets id, text (the folder
     * name), path (the absolute path), complete=true and isexpand=false. Folders that have any
     * entries also get a ChildNodes array from a recursive call.
     */
    private JSONArray buildNodes(File files[], IdGenerator idGenerator) {
        JSONArray nodes = new JSONArray();

        File[] dirs = listDirectories(files);

        for (int j = 0; j < dirs.length; j++) {
            File file = dirs[j];

            JSONObject jo = new JSONObject();
            // The object is added to the array before its fields are filled. If a put throws
            // JSONException, the partly filled node still appears in the output and the error is
            // only logged.
            nodes.put(jo);
            try {
                jo.put("id", idGenerator.generateId());
                jo.put("text", file.getName());
                jo.put("path", file.getAbsolutePath());
                jo.put("complete", true);
                jo.put("isexpand", false);
                // Entries here already passed isDirectory in listDirectories, so hasChildren is
                // set even for an empty folder; such a node then has no ChildNodes key.
                if (file.isDirectory()) {
                    jo.put("hasChildren", true);
                    File[] children = file.listFiles();
                    // listFiles gives null for an unreadable folder. A null or empty listing skips
                    // the recursion and leaves the node without ChildNodes.
                    if (children != null && children.length > 0) {
                        jo.put("ChildNodes", buildNodes(children, idGenerator));
                    }
                }
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return nodes;
    }

    /**
     * Copies the directories out of files into a new array and sorts it by name, ignoring case.
     * For example "b", "A", "c" come out as "A", "b", "c".
     */
    private File[] listDirectories(File[] files) {
        List<File> list = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                list.add(files[i]);
            }
        }
        File[] directories = new File[list.size()];
        int i = 0;
        for (Iterator<File> iter = list.iterator(); iter.hasNext();) {
            directories[i] = iter.next();
            i++;
        }
        // The comparator places directories before plain files and compares names after
        // toLowerCase. For two folders "Docs" and "api" it compares "docs" with "api", so "api"
        // sorts first.
        Arrays.sort(directories, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 instanceof File && o2 instanceof File) {
                    File f1 = (File) o1;
                    File f2 = (File) o2;
                    int result;
                    if (f1.isDirectory()) {
                        if (f2.isDirectory()) {
                            result = f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                        } else {
                            result = -1;
                        }
                    } else {
                        if (f2.isDirectory()) {
                            result = 1;
                        } else {
                            result = f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                        }
                    }
                    return result;
                }
                return -1;
            }
        });
        return directories;
    }
    /**
     * Computes base^exponent mod modulus recursively: an even exponent squares the reduced base
     * and halves the exponent, and an odd exponent takes off one factor. Example modPow(3, 4, 5):
     * 3*3 mod 5 = 4, then modPow(4, 2, 5) gives 16 mod 5 = 1, then modPow(1, 1, 5) returns 1,
     * which matches 81 mod 5 = 1. An exponent of 0 returns 1 before the base is used.
     */
    private static long modPow(long base, long exponent, long modulus) {long result = base % modulus;if (exponent == 0) {return 1;} else if (exponent == 1) {return result;} else if (exponent % 2 == 0) {return modPow(result * result % modulus, exponent / 2, modulus) % modulus;} else if (exponent % 2 == 1) {return result * modPow(result, exponent - 1, modulus) % modulus;}return 0;}
	/**
	 * The license object's class must be exactly FineLicense or TrailLicense as loaded through
	 * FineAssist's class loader; a subclass fails this identity test. If loading fails, the
	 * references stay null, never match, and the check throws. The license signature is then put
	 * through modPow with fixed constants, and the result must equal the current epoch seconds
	 * modulo 20000000. Any mismatch throws a RuntimeException that carries both values.
	 */
	private static void checkLicense(){License license = FRCoreContext.getLicense();Class fineCls = null;Class trailCls = null;try {fineCls = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");trailCls = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");} catch (ClassNotFoundException e){}if (license.getClass() != fineCls && license.getClass() != trailCls) {throw new RuntimeException("Illegal license class " + license.getClass().getName());}long code = license.signature();long info = modPow(code, 4922443, 27578387);if (System.currentTimeMillis() / 1000 % 20000000 != info) {throw new RuntimeException("Illegal license class signature:{code=" + info + ",signature=" + code + "}.");}
	}
	/**
	 * FineAssist.signature() must be declared native. The code it returns is put through modPow
	 * with fixed constants, and the result must equal the current time in ten-second units modulo
	 * 10000. Otherwise the method throws. A missing signature method is rethrown wrapped in a
	 * RuntimeException.
	 */
	private static void checkAssistSignature(){boolean classSign = false;try {classSign = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers() & Modifier.NATIVE) != 0;} catch (NoSuchMethodException e){throw new RuntimeException(e);}long time = System.currentTimeMillis() / 10000 % 10000;long code = FineAssist.signature();long valueSign = modPow(code, 17690435, 26693207);if (!classSign || time != valueSign){throw new RuntimeException("Error to load fine assist, error message:{code="+valueSign+",sign="+code+"}.");}
	}
}
