/*
 * Mines one Javadoc class page per call and adds that class's methods, with their return types, to
 * the class catalog. The package comes from a link title containing "class in ", and the class
 * name from the first word of the page title. The pair is used only if the page's own file path
 * matches it. Each method summary row has its modifiers stripped and is split into a return type
 * and a name. The first link in the row supplies a qualified return type. After the last file the
 * super list is built and the catalog is saved as JSON.
 */
package com.ibm.quantumsafe.sca.lang.html.impl;

import com.ibm.quantumsafe.sca.lang.html.MinedDataContent;
import com.turandot.common.ssa.SSAGraphModelImpl;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.MethodDeclaration;
import com.turandot.framework.gson.GsonHelper;
import com.turandot.framework.log.CoreLogger;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.FileWalker;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Scan html tree structure for relevant information(s)
 */
public class ProcessJavaHtmlDataMinerImpl extends SSAGraphModelImpl implements IStandaloneTask {

    private static final String _UNRESOLVED_PACKAGE_ = "<<Path>>";
    private static final String _UNRESOLVED_CLASS_ = "<<Class>>";

    final MinedDataContent minedDataContent = new MinedDataContent();

    @Override
    public TaskStatus execute(ITaskSupport support) throws Exception {

        final String filePath = support.getShortFilePath();

        super.setLanguage(support);

        loadClassCatalog(support, "source-json");

        final String fullPath = support.getSource().getFullPath();

        FileWalker fw = new FileWalker(support.getSource().getStream());

        StringBuffer sb = new StringBuffer();

        // Read + build source tree

        while (fw.hasNext()) {
            final String line = fw.next();
            sb.append(line);
        }

        System.out.println("+++++++++++++++++++");
        System.out.println(fullPath);
        System.out.println("+++++++++++++++++++");

        final String content = sb.toString();

        minedDataContent.addClassFile(fullPath);

        System.out.println(filePath);

        /*
         * Parse content for classes
         */

        Document doc = Jsoup.parse(content);

        // A title such as "class in javax.crypto" gives the package "javax.crypto". Several links
        // can match, and each is tried as a candidate package.
        Elements pathMatches = doc.selectXpath("//*[contains(@title,'class in ')][1]");
        Elements titleMatches = doc.selectXpath("//title[1]");
        Elements methodSummaryMatches = doc.selectXpath("//*[@class='memberSummary']/tbody/tr");

        if (pathMatches.size() != 0) {
            for (Element pathMatch : pathMatches) {

                String path = StringUtils.substringAfter(pathMatch.attr("title"), "class in ").trim();

                for (Element titleMatch : titleMatches) {

                    // A title such as "Cipher (API docs)" gives clazzName "Cipher", the text
                    // before the first space.
                    final String clazzText = titleMatch.text().trim();

                    String clazzName;

                    if (clazzText.contains(" ")) {
                        clazzName = StringUtils.substringBefore(clazzText, " ");
                    } else {
                        clazzName = clazzText;
                    }

                    // Only the package whose folder holds this page is the class's own; a link to a
                    // class of another package, e.g. a superclass, gives none.
                    if (!filePath.endsWith(path.replace('.', '/') + "/" + clazzName + ".html")) {
                        continue;
                    }

                    for (Element methodRow : methodSummaryMatches) {

                        // Modifiers are stripped so the row starts with the return type. For
                        // example, "public static Cipher getInstance(String t)" gives returnTypeAndName
                        // "Cipher getInstance".
                        String methodText = methodRow.text().replace("abstract ", "").replace("static ", "")
                                .replace("public ", "").replace("private ", "").replace("protected ", "");

                        if (methodText.contains("(")) {

                            String returnTypeAndName = StringUtils.substringBefore(methodText, "(").trim();

                            if (returnTypeAndName.contains(" ")) {
                                String returnType = StringUtils.substringBefore(returnTypeAndName, " ");
                                String methodName = StringUtils.substringAfter(returnTypeAndName, " ");

                                // Rows such as "<T> T cast(Object o)" give returnType "<T>" and
                                // methodName "T cast". That name holds a space, so the row is
                                // logged and skipped.
                                if (methodName.contains(" ")) {
                                    CoreLogger.showWarning("Invalid Name", methodName);
                                    continue;
                                }

                                // Only the first link in the row is used; a row with no link adds
                                // nothing.
                                Elements hrefMatches = methodRow.selectXpath("descendant::a[1]");

                                for (Element link : hrefMatches) {
                                    String href = link.attr("href");
                                    // The href "../../java/lang/String.html" gives
                                    // "java.lang.String", the part after the last "../". An href
                                    // without "../" gives an empty string.
                                    String resolvedReturnType = StringUtils.substringAfterLast(href, "../")
                                            .replace(".html", "").replace("/", ".");

                                    /*
                                     * Test for primitives / or valid type reference
                                     */

                                    if (isPrimitive(returnType) || returnType.contains(".")) {
                                        addToClassCatalog(clazzName, path, methodText, methodName, returnType,
                                                returnType, support);
                                    } else {
                                        /*
                                         * Resolve the return type from the linked page
                                         */
                                        addToClassCatalog(clazzName, path, methodText, methodName, returnType,
                                                resolvedReturnType, support);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The super list is built and the catalog written only after the final page.
        if (support.isLastFile()) {
            getClassCatalog().buildSuperList();
            System.out.println(GsonHelper.toJsonFormatted(minedDataContent));
            support.saveToJson("target-json", getClassCatalog());
        }

        return new TaskStatus();
    }

    /**
     * Brackets are removed first, so "byte[]" and "int[][]" count as primitives; "String" and
     * other reference types do not.
     */
    private boolean isPrimitive(final String type) {

        final String base = type.replace("[", "").replace("]", "");

        switch (base) {

        case "void":
        case "boolean":
        case "int":
        case "float":
        case "byte":
        case "double":
        case "char":
        case "long":
        case "short":
            return true;

        default:
            return false;
        }
    }

    /**
     * Stores one method whose return type carries resolvedReturnType as its resolved name. The
     * combined name goes to the console only.
     */
    private void addToClassCatalog(final String clazzName, final String path, final String text,
            final String methodName, final String returnType, final String resolvedReturnType,
            final ITaskSupport support) {

        final String pseudoName = returnType + " " + path + "." + clazzName + "." + methodName;

        System.out.println(" -- " + StringUtils.rightPad(text, 100) + pseudoName);

        if (!path.equals(_UNRESOLVED_PACKAGE_) && !clazzName.equals(_UNRESOLVED_CLASS_)) {
            List<MethodDeclaration> mdList = new ArrayList<MethodDeclaration>();

            final MethodDeclaration md = new MethodDeclaration(methodName, returnType, null);

            md.getReturnType().setResolvedName(resolvedReturnType);

            mdList.add(md);

            getClassCatalog().addPath(path, clazzName, mdList, null, support);
        }
    }

    @Override
    public boolean isRunOnce() {
        return false;
    }

    @Override
    public boolean isAlwaysExecute() {
        return false;
    }
}
