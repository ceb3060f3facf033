/*
 * Extends the HTML report writer so that, after enable() is called, a table's markup goes out to
 * the PrintWriter while its rows are being built, instead of all at once at the end.
 * createTableTag writes the opening tag, the first child and "<tbody>"; writeNewLine writes all
 * but the newest row once more than two are buffered; clipReport2Html writes the rows still
 * buffered, "</tbody>" and the table end. The output is therefore only well formed if the
 * superclass calls these hooks in that order. A static initializer runs two load-time checks, and
 * a failure there makes class initialization fail.
 */
package com.fr.web.core;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.awt.Rectangle;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * HTML流式生成
 *
 */
public class HTMLStreamWriter extends HTMLWriter {
	
	static {
		checkFineAssistLoaded();
		verifyLicenseSignature();
	}
	
	private PrintWriter writer;
	/**
	 * Off by default, so without enable() the class adds nothing to the parent writer's behaviour.
	 */
	private boolean isOn = false;

	public HTMLStreamWriter(PrintWriter writer){
		this.writer = writer;
	}
	
	/**
	 * 打开流式输出
	 */
	public void enable(){
		this.isOn = true;
	}

    @Override
    protected Tag writeNewLine(WebReportCase dealWithBook, Rectangle clipBounds, Repository ENV,
                               Tag curTag, Tag contentTag, boolean[][] overlapped,
                               int[] bgColorIndex,int maxBGPositionV,
                               int currentRow,CellHtmlWriter cellHtmlWriter) {
        // The parent adds the new row first, so the flush that follows sees it in the list.
        Tag rowTag = super.writeNewLine(dealWithBook, clipBounds, ENV,
                curTag, contentTag, overlapped, bgColorIndex,
                maxBGPositionV, currentRow, cellHtmlWriter);
        if(isOn){
        	// curTag is passed as the container whose children are the buffered rows.
        	tryFlushIfNeed(curTag, ENV);
        }
        return rowTag;
    }

    /*
     * 超过两行时输出除最后一行外的所有行，只保留最后一行
     */
	private void tryFlushIfNeed(Tag contentTag, Repository ENV){
		// With more than two rows, writes every row but the last and keeps only the last, e.g.
		// rows 0, 1 and 2 give 0 and 1 written and 2 kept; with two or fewer nothing is written.
		List<Tag> subArr = contentTag.getSubHtmlList();

		boolean clearHeight = ENV.getBrowser().needAdjustLineHeight();
		if(subArr.size() > 2){
			for(int i = 0; i < subArr.size() - 1; i++){
				Tag curTag = subArr.get(i);
				// When the browser needs its line height adjusted, a row with no cells gets an
				// empty "td" before it is written.
				if(clearHeight && curTag.getSubHtmlList() == null){
					curTag.sub(new Tag("td"));
				}
				curTag.writeHtml(writer);
			}
			Tag lastTag = subArr.get(subArr.size() - 1);
			subArr.clear();
			subArr.add(lastTag);
		}
	}

    @Override
	protected Tag createTableTag(CellHtmlWriter cellHtmlWriter, WebReportCase dealWithBook, Rectangle clipBounds, Repository ENV, String tableprefix){
        Tag currentTag = super.createTableTag(cellHtmlWriter, dealWithBook, clipBounds, ENV, tableprefix);
        if (isOn) {
        	// Writes only the opening tag and the child at index 0, then opens "tbody"; the rows
        	// follow from writeNewLine.
        	currentTag.writeBegin(writer);
        	List<Tag> elems = currentTag.getSubHtmlList();
        	elems.get(0).writeHtml(writer);
        	writer.write("<tbody>");
        }
        
        return currentTag;
    }

    @Override
	protected Tag clipReport2Html(WebReportCase dealWithBook, Rectangle clipBounds, int clipno,
			CellHtmlWriter cellHtmlWriter, Repository ENV,
			boolean flattenMergeCells, boolean needDynamicColumnWidth) {
		Tag mainTag = super.clipReport2Html(dealWithBook, clipBounds, clipno,
				cellHtmlWriter, ENV, flattenMergeCells,
				needDynamicColumnWidth);
        if (isOn) {
           	// The table is the second child of the main tag; its remaining rows are written here
           	// before "tbody" and the table are closed.
           	Tag table = mainTag.getSubHtmlList().get(1);
           	List<Tag> rows = table.getSubHtmlList();
           	if (rows != null) {
           		for(int i = 0; i < rows.size(); i++){
           			rows.get(i).writeHtml(writer);
           		}
           	}
           	writer.write("</tbody>");
           	table.writeEnd(writer);
        }
        
		return mainTag;
	}

	/**
	 * Computes raw to the power key, mod n, by recursive squaring; with these n values every
	 * product fits in a long.
	 */
	private static long modPowSignature(long raw, long key, long n) {
		long prep = raw % n;
		if (key == 0) {
			return 1;
		} else if (key == 1) {
			return prep;
		} else if (key % 2 == 0) {
			return modPowSignature((prep * prep) % n, key / 2, n) % n;
		} else if (key % 2 == 1) {
			return (prep * modPowSignature(prep, key - 1, n)) % n;
		}

		return 0;
	}

	/**
	 * Throws unless the license object's class is exactly one of the two loaded classes and its
	 * signature, raised with modPowSignature, matches the current second mod 20000000.
	 */
	private static void verifyLicenseSignature() {
		License license = FRCoreContext.getLicense();

		//从ClassLoader中获取合法的License类
		Class fineLicenseClass = null;
		Class trailLicenseClass = null;
		try {
			fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
			//ignore
		}

		if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}

		long raw = license.signature();
		long key = 4922443;
		long n = 27578387;

		long code = modPowSignature(raw, key, n);

		long subCode = (System.currentTimeMillis() / 1000) % 20000000;
		if (subCode != code) {
			String msg = "Illegal license class signature:{code=" + code + ",signature=" + raw + "}.";
			throw new RuntimeException(msg);
		}
	}

	/**
	 * Throws unless FineAssist.signature is native and its value, raised with modPowSignature,
	 * matches the current ten-second count mod 10000.
	 */
	private static void checkFineAssistLoaded() {
		boolean isNative = false;
		try {
			isNative = (FineAssist.class.getDeclaredMethod("signature", new Class[]{}).getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		long subTime = (System.currentTimeMillis() / 10000) % 10000;
		long raw = FineAssist.signature();
		long key = 17690435;
		long n = 26693207;
		long code = modPowSignature(raw, key, n);
		if (isNative && subTime == code) {
			return;
		}
		String msg = "Error to load fine assist, error message:{code=" + code + ",sign=" + raw + "}.";
		throw new RuntimeException(msg);
	}

}
