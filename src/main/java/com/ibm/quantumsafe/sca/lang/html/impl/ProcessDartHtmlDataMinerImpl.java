/*
 * Mines one Dart API HTML page per call and records its classes, methods and superclasses in the
 * class catalog. The page is read into one string. The class name comes from a "-class" file name
 * and the package from one of two known folders. Then jsoup runs three XPath passes in a fixed
 * order: the inheritance list, named constructors, then members typed with "→". Constructors
 * collected in the second pass are reused by the third, so the passes must keep this order. After
 * the last file the catalog's types are resolved, its super list is built and it is saved as JSON.
 */
package com.ibm.quantumsafe.sca.lang.html.impl;

import com.ibm.quantumsafe.sca.lang.html.MinedDataContent;
import com.turandot.common.ssa.SSAGraphModelImpl;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.MethodDeclaration;
import com.turandot.framework.gson.GsonHelper;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.FileWalker;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Scan html tree structure for relevant information(s)
 */
public class ProcessDartHtmlDataMinerImpl extends SSAGraphModelImpl implements IStandaloneTask {

    /**
     * These markers stand for a package or class that could not be derived from the file path;
     * addToClassCatalog stores nothing while either one is in use.
     */
    private static final String _UNRESOLVED_PACKAGE_ = "<<Path>>";
    private static final String _UNRESOLVED_CLASS_ = "<<Class>>";

    /**
     * Gathers the full path of each page this instance processes; it is printed as JSON after the
     * last file.
     */
    final MinedDataContent minedDataContent = new MinedDataContent();

    @Override
    public TaskStatus execute(ITaskSupport support) throws Exception {

        // Prepending "/" makes a bare name such as "SecretKey-class.html" come back whole, the
        // same as "a/b/SecretKey-class.html" does.
        final String fileName = StringUtils.substringAfterLast("/" + support.getShortFilePath(), "/");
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

        /*
         * Dart Naming convention Class names, enums, typedefs, and type parameters
         * should capitalize the first letter of each word (including the first word),
         * and use no separators.
         */
        System.out.println(filePath);

        String clazzName;

        // "SecretKey-class.html" gives "SecretKey", the text before the last "-class". Any other
        // name leaves the class unresolved, which turns off the inheritance pass and every catalog
        // addition.
        if (fileName.contains("-class")) {
            clazzName = StringUtils.substringBeforeLast(fileName, "-class");
        } else {
            clazzName = _UNRESOLVED_CLASS_;
        }

        String path;

        // Only the two known package folders give a dotted package. The marker has no ".", so the
        // generated subclass steps below skip it.
        if (filePath.contains("cryptography/latest/cryptography")) {
            path = "cryptography.cryptography";
        } else if (filePath.contains("cryptography_flutter/latest/cryptography_flutter")) {
            path = "cryptography_flutter.cryptography_flutter";
        } else {
            path = _UNRESOLVED_PACKAGE_;
        }

        /*
         * Parse content for classes
         */
        final SortedSet<String> extendedConstructors = new TreeSet<String>();

        Document doc = Jsoup.parse(content);

        // Selects the list items in the first dd after any element whose text contains
        // "Inheritance"; the text of each item is taken as a supertype name.
        Elements inheritanceMatches = doc
                .selectXpath("//*[contains(text(),'Inheritance')]/following-sibling::dd[1]/descendant::li");

        // The item equal to the page's own class is skipped, so the class never becomes its own
        // superclass.
        if (inheritanceMatches.size() != 0 && !path.equals(_UNRESOLVED_PACKAGE_) && !clazzName.equals(_UNRESOLVED_CLASS_)) {
            for (Element e : inheritanceMatches) {
                String text = sanatizeText(e.text());
                if (!text.equals(clazzName)) {
                    /*
                     * Generate invented reference
                     */
                    final String resolvedPath = path + "." + clazzName;
                    getClassCatalog().addSuperClass(resolvedPath, text);
                }
            }
        }

        // Selects the nearest dt at or above each element of class "callable". Entries containing
        // "→" are members and are left to the third pass.
        Elements constructorMatches = doc.selectXpath("//*[@class='callable']/ancestor-or-self::dt[1]");

        if (constructorMatches.size() != 0) {
            for (Element e : constructorMatches) {
                String text = sanatizeText(e.text());

                if (text.contains("→")) {
                    continue;
                }

                String fullMethodName;

                // "SecretKey.fromBytes(List<int> bytes)" gives "SecretKey.fromBytes". A name
                // without "." is a plain constructor and is not recorded.
                if (text.contains("(")) {
                    fullMethodName = StringUtils.substringBefore(text, "(").trim();
                } else {
                    fullMethodName = text;
                }
                if (fullMethodName.contains(".")) {
                    /*
                     * This is a 'method' specifier
                     */
                    System.out.println(fullMethodName);
                    extendedConstructors.add(fullMethodName);

                    // The split is at the first dot, giving methodName "fromBytes" and returnType
                    // "SecretKey". The pair is then stored as a method of the page's class.
                    final String methodName = StringUtils.substringAfter(fullMethodName, ".");
                    final String returnType = StringUtils.substringBefore(fullMethodName, ".");

                    addToClassCatalog(clazzName, path, text, methodName, returnType, support);

                    // Makes the named constructor a subclass of its type:
                    // "cryptography.cryptography.SecretKey.fromBytes" extends
                    // "cryptography.cryptography.SecretKey".
                    if (path.contains(".")) {
                        // What is the generated sub class path for this item?
                        final String clazzPath = path + "." + fullMethodName;
                        final String superPath = path + "." + returnType;
                        getClassCatalog().addSuperClass(clazzPath, superPath);
                    }
                }
            }
        }

        /*
         * Process method references
         */
        Elements methodMatches = doc.selectXpath("//*[contains(text(),'→')]/ancestor::dt[1]");

        for (Element e : methodMatches) {
            String text = sanatizeText(e.text());

            // For example, "encrypt(List<int> data) → Future<SecretBox>" gives methodName
            // "encrypt" and declaredReturnType "Future<SecretBox>".
            String fullMethod = StringUtils.substringBefore(text, "→").trim();
            String methodName;

            if (fullMethod.contains("(")) {
                methodName = StringUtils.substringBefore(fullMethod, "(").trim();
            } else {
                methodName = fullMethod;
            }

            final String declaredReturnType = StringUtils.substringAfter(text, "→").trim();

            addToClassCatalog(clazzName, path, text, methodName, declaredReturnType, support);

            // Add generated virtual items

            for (String extendedConstructor : extendedConstructors) {
                addToClassCatalog(extendedConstructor, path, text, methodName, declaredReturnType, support);
            }
        }

        // These steps wait for the final page, so resolution sees the entries from every page.
        if (support.isLastFile()) {
            getClassCatalog().resolveTypes(support);
            getClassCatalog().buildSuperList();
            System.out.println(GsonHelper.toJsonFormatted(minedDataContent));
            support.saveToJson("target-json", getClassCatalog());
        }

        return new TaskStatus();
    }

    /**
     * Stores one method for the given path and class; the combined name is only printed.
     * "Future<SecretBox>" is unwrapped to "SecretBox". Because the last ">" and the first "<" are
     * used, "Future<List<int>>" gives "List<int>".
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
     * Collapses runs of whitespace to single spaces and trims, so layout does not break
     * comparisons such as the class-name check.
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
