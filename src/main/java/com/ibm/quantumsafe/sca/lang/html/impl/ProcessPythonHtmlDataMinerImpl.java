/*
 * Mines one Python API HTML page per call and adds the module's methods, with return types
 * inferred from prose, to the class catalog. The breadcrumb naming the module gives a dotted path,
 * which is split into package and module name. Each h3 method heading after a "Method Details"
 * table is paired with the dd that follows its "Returns:" label. The description is mapped to a
 * short type name, the method is stored, and the module is recorded as a subclass of that type
 * inside its package. After the last file, types are resolved, the super list is built and the
 * catalog is saved as JSON.
 */
package com.ibm.quantumsafe.sca.lang.html.impl;

import com.ibm.quantumsafe.sca.lang.html.MinedDataContent;
import com.turandot.common.ssa.SSAGraphModelImpl;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.MethodDeclaration;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.gson.GsonHelper;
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
public class ProcessPythonHtmlDataMinerImpl extends SSAGraphModelImpl implements IStandaloneTask {

    /**
     * These are unresolved markers; addToClassCatalog stores nothing while either one is in use.
     */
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

        // Read + build html source tree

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
         * Parse content tree structure for classes
         */

        Document doc = Jsoup.parse(content);

        // Takes the parent of each element whose text contains "Module"; its text is read as a
        // breadcrumb of packages ending in the module.
        Elements pathMatches = doc.selectXpath("//*[contains(text(),'Module')]/parent::*");

        // The capture's aggregate file (named ROOT) holds every fetched page one after another and
        // is not read as a page.
        if (pathMatches.size() != 0 && !filePath.equals(CoreConstants.ROOT)) {
            for (Element e : pathMatches) {

                String text = sanatizeText(e.text());

                // "Package Crypto :: Package Cipher :: Module AES" becomes "Crypto.Cipher.AES":
                // the separators turn into dots and the leading "Package " is dropped. This splits
                // into path "Crypto.Cipher" and clazzName "AES".
                String clazzPath = text.replace(" :: Package ", ".").replace(" :: Module ", ".")
                        .replace(" :: Class ", ".").replace("Package ", "");

                String path = StringUtils.substringBeforeLast(clazzPath, ".");

                String clazzName = StringUtils.substringAfterLast(clazzPath, ".");

                /*
                 * Parse text block for methods (tables)
                 */

                Elements methodTableMatches = doc.selectXpath("//*[contains(text(),'Method Details')]/ancestor::table");

                if (methodTableMatches.size() != 0) {
                    for (Element methodTable : methodTableMatches) {
                        // The following:: axis reaches every later heading of either class. With
                        // several tables, a heading after them is visited once per table before
                        // it.
                        Elements methods = methodTable.selectXpath(
                                "following::h3[(@class='epydoc') or (@class='summary-sig-name')]");

                        for (Element methodHeading : methods) {
                            String methodText = methodHeading.text();

                            String methodName;

                            if (methodText.contains("(")) {
                                // "new(key, mode)" gives "new"; the result is not trimmed.
                                methodName = StringUtils.substringBefore(methodText, "(");
                            } else {
                                methodName = methodText;
                            }

                            /*
                             * Find corresponding return values
                             */
                            Elements returns = methodHeading.selectXpath("following::*[self::h3 or contains(text(),'Returns:')][1][not(self::h3)]/following::dd[1]");

                            for (Element returnsEntry : returns) {
                                String returnText = returnsEntry.text();

                                String returnType;

                                // Exact type words pass through unchanged. Other descriptions are
                                // lowercased, stripped of dots and tested in order, and the first
                                // test that matches wins; text that matches none becomes
                                // "unknown".
                                switch (returnText) {
                                case "boolean":
                                case "bool":
                                case "int":
                                    returnType = returnText;
                                    break;

                                default:

                                    final String lcReturnType = returnText.toLowerCase().replace(".", "").trim();

                                    if (lcReturnType.startsWith("true")) {
                                        returnType = "bool";
                                    } else if (lcReturnType.startsWith("false")) {
                                        returnType = "bool";
                                    } else if (lcReturnType.startsWith("a string")) {
                                        returnType = "string";
                                    } else if (lcReturnType.startsWith("a tuple")) {
                                        returnType = "tuple";
                                    } else if (lcReturnType.startsWith("a 2-item tuple")) {
                                        returnType = "tuple";
                                    } else if (lcReturnType.startsWith("a byte string")) {
                                        returnType = "string";
                                    } else if (lcReturnType.equals("a hash object of the same type")) {
                                        returnType = "generic";
                                    } else if (lcReturnType.endsWith(" object")) {
                                        // return value of form <type> object
                                        final String rest = StringUtils.substringBeforeLast(returnText, " object")
                                                .trim();
                                        if (rest.contains(" ")) {
                                            returnType = StringUtils.capitalize(StringUtils.substringAfterLast(rest, " "));
                                        } else {
                                            returnType = rest;
                                        }
                                    } else if (lcReturnType.contains(" key object")) {
                                        // return value of form <type> key object
                                        final String rest = StringUtils.substringBeforeLast(returnText, " key object")
                                                .trim();
                                        if (rest.contains(" ")) {
                                            returnType = StringUtils.capitalize(StringUtils.substringAfterLast(rest, " "));
                                        } else {
                                            returnType = rest;
                                        }
                                    } else if (lcReturnType.contains("as a string")) {
                                        returnType = "string";
                                    } else if (lcReturnType.contains("the decrypted data")) {
                                        returnType = "string";
                                    } else if (lcReturnType.contains("the encrypted data")) {
                                        returnType = "string";

                                    } else {
                                        returnType = "unknown";
                                    }
                                }

                                // text is the breadcrumb, not the method heading, so the
                                // breadcrumb is what the console line shows.
                                addToClassCatalog(clazzName, path, text, methodName, returnType, support);

                                // Records the whole module path as a subclass of the return type
                                // placed in the same package, so "Crypto.Cipher.AES" extends
                                // "Crypto.Cipher.Cipher". Paths without a dot are skipped.
                                if (path.contains(".")) {
                                    // What is the generated sub class path for sub returned type
                                    // Concatenate as:  <path>.<type>

                                    final String superPath = path + "." + returnType;
                                    getClassCatalog().addSuperClass(clazzPath, superPath);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Resolution and super-list building wait for the final page, so entries from every page
        // are present.
        if (support.isLastFile()) {
            getClassCatalog().resolveTypes(support);
            getClassCatalog().buildSuperList();
            System.out.println(GsonHelper.toJsonFormatted(minedDataContent));
            support.saveToJson("target-json", getClassCatalog());
        }

        return new TaskStatus();
    }

    /**
     * Unwraps a "Future<...>" type to its inner text, prints the combined name, and stores one
     * method under the path and class.
     */
    private void addToClassCatalog(final String clazzName, final String path, final String text,
            final String methodName, final String declaredReturnType, final ITaskSupport support) {

        String returnType;

        if (declaredReturnType.startsWith("Future") && declaredReturnType.contains("<") && declaredReturnType.contains(">")) {
            returnType = StringUtils.substringAfter(StringUtils.substringBeforeLast(declaredReturnType, ">"), "<").trim();
        } else {
            returnType = declaredReturnType;
        }

        final String pseudoName = returnType + " " + path + "." + clazzName + "." + methodName;

        System.out.println(" -- " + StringUtils.rightPad(text, 100) + pseudoName);

        if (!path.equals(_UNRESOLVED_PACKAGE_) && !clazzName.equals(_UNRESOLVED_CLASS_)) {
            List<MethodDeclaration> mdList = new ArrayList<MethodDeclaration>();

            mdList.add(new MethodDeclaration(methodName, returnType, null));

            getClassCatalog().addPath(path, clazzName, mdList, null, support);
        }
    }

    /**
     * Collapses runs of whitespace to single spaces and trims, so the " :: " separators in the
     * breadcrumb match exactly.
     */
    private String sanatizeText(String s) {
        return StringUtils.normalizeSpace(s).trim();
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
