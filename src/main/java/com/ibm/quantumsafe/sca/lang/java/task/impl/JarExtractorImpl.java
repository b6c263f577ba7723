/*
 * Reads every .class entry of a jar, copies each one out as a supplemental file, parses its
 * constant pool and field constants by hand, and turns the result into a per-class graph, a text
 * dump, a JSON field list and a GraphML file. execute drives the loop. parseClassFile maps the
 * copied class file into a buffer, and parse walks it, calling decodeString for Utf8 entries and
 * lookupString to resolve field names, descriptors and attribute names. Method references from
 * every class are gathered across the whole jar in one sorted map and become catalog entries only
 * after the loop. The shared classCatalog, seeded with java.lang and primitive names, is printed
 * as JSON as the task's main output.
 */
package com.ibm.quantumsafe.sca.lang.java.task.impl;

import com.ibm.quantumsafe.sca.lang.jar.ByteCodeContent;
import com.ibm.quantumsafe.sca.lang.jar.BytecodeAccessFlags;
import com.ibm.quantumsafe.sca.lang.jar.FieldDeclarationQS;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ClassCatalog;
import com.turandot.framework.ast.ClassProperties;
import com.turandot.framework.ast.MethodDeclaration;
import com.turandot.framework.ast.ParameterType;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.constants.OntClass;
import com.turandot.framework.constants.OntProperty;
import com.turandot.framework.enumeration.ViewMode;
import com.turandot.framework.graphml.GraphFilter;
import com.turandot.framework.graphml.GraphFilterDefault;
import com.turandot.framework.graphml.GraphmlUtils;
import com.turandot.framework.gson.GsonHelper;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.ByteCodeMethod;
import com.turandot.framework.utilities.JarUtils;
import com.turandot.framework.utilities.JavaTypeExtraction;
import com.turandot.framework.vertex.Graph;
import com.turandot.framework.vertex.Vertex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.lang3.StringUtils;

public class JarExtractorImpl implements IStandaloneTask, CoreConstants {

	/**
	 * Attribute name matched against each field attribute in parse; only this attribute's constant
	 * is read, and any other name is skipped by its length.
	 */
	private static final String _CONSTANT_VALUE = "ConstantValue";

	/**
	 * These labels name each constant pool tag through FMT and become the type of every
	 * ByteCodeContent, so string comparisons such as the "Method" check in execute, and every
	 * vertex label, depend on their exact text.
	 */
	private static final String _INVOKE_DYNAMIC = "InvokeDynamic";

	private static final String _METHOD_TYPE = "MethodType";

	private static final String _METHOD_HANDLE = "MethodHandle";

	private static final String _NAME_AND_TYPE = "Name and Type";

	private static final String _INTERFACE_METHOD = "Interface Method";

	private static final String _METHOD = "Method";

	private static final String _FIELD = "Field";

	private static final String _STRING = "String";

	private static final String _CLASS = "Class";

	private static final String _DOUBLE = "Double";

	private static final String _LONG = "Long";

	private static final String _FLOAT = "Float";

	private static final String _INTEGER = "Integer";

	private static final String _UTF8 = "Utf8";

	/**
	 * Gives every type label the same OntClass; it is filled in the static block below.
	 */
	private static final Map<String, OntClass> mapOntClass = new HashMap<String, OntClass>();

	/**
	 * Instance state that outlives a single execute call: each call adds this jar's classes,
	 * constant fields and referenced methods, and then prints the whole catalog.
	 */
	final ClassCatalog classCatalog = new ClassCatalog("java");

	@Override
	public TaskStatus execute(final ITaskSupport support) throws Exception {

		// Keyed by referenced class name, then method name, holding every reference with that name
		// across all jar entries; the TreeMaps keep the catalog additions in sorted order.
		final SortedMap<String, SortedMap<String, List<ByteCodeMethod>>> mapClassMethods = new TreeMap<String, SortedMap<String, List<ByteCodeMethod>>>();

		// Properties shared by the seeded built-in types: no source is available, and the jar
		// itself is recorded as their path.
		final ClassProperties cp = new ClassProperties();
		cp.setSourceAvailable(false);
		cp.addFilePath(support.getSource().getFullPath());

		// One shared empty method list is passed for every seeded type, so these types enter the
		// catalog with no methods; primitives use their own name as the package too.
		final List<MethodDeclaration> mp = new ArrayList<MethodDeclaration>();
		for (final String c : javaLang) {
			classCatalog.addPath("java.lang", c, mp, cp, support);
		}
		for (final String c : javaPrimitives) {
			classCatalog.addPath(c, c, mp, cp, support);
		}

		final String jarFile = support.getSource().getFullPath();
		// Reused for every class and cleared per entry, so it holds only the current class's
		// constant fields when they are copied into the catalog.
		final SortedMap<String, FieldDeclarationQS> mapFields = new TreeMap<String, FieldDeclarationQS>();

		// Stays open through both loops because each entry's bytes are streamed from it, and it is
		// closed only after the catalog has been filled.
		final JarFile jar = new JarFile(jarFile);
		final Enumeration<JarEntry> enumEntries = jar.entries();
		final String fileName = support.getFileName();
		support.showStatus("Start Processing Jar", fileName);
		int count = 0;
		while (enumEntries.hasMoreElements()) {

			final JarEntry file = enumEntries.nextElement();
			final String name = file.getName();

			// Directory entries and non-class resources are reported and passed over, so count
			// only tracks class entries.
			if (file.isDirectory() || !name.endsWith(".class")) {
				support.showStatus("SKIPPING", name);
				continue;
			}

			// For example "com/foo/Bar$Inner.class" becomes "com.foo.Bar$Inner.class" and then
			// clazzName "com.foo.Bar$Inner"; nested-class names keep their dollar sign.
			final String className = name.replace("/", ".").replace("\\", ".");
			final String clazzName = className.substring(0, className.length() - ".class".length());
			count++;
			// Clearing here keeps one class's constant fields from leaking into the next class's
			// catalog entry and JSON.
			mapFields.clear();
			// Prints one progress dot per 100 class entries, so a jar with 250 classes prints two.
			if (count % 100 == 0) {
				System.out.print(".");
			}

			// Slash form of the class name, used as the key for every supplemental output of this
			// class: the copied bytes, the JSON, the text dump and the GraphML.
			final String filePath = clazzName.replace(".", "/");
			final OutputStream fos = support.getNamedSupplementalFileOutputStream("target-class", filePath);
			final InputStream is = jar.getInputStream(file); // get the input stream
			while (is.available() > 0) { // write contents of 'is' to 'fos'
				fos.write(is.read());
			}
			fos.close();
			is.close();
			support.flushAndClose(fos);

			final Graph graph = support.getLocalNamedGraph(fileName, filePath);
			// The copy written above is read back from disk so parseClassFile can memory-map it,
			// which is why fos has to be closed first.
			final File classFile = support.getNamedSupplementalFile1("target-class", filePath);
			final Path path = Paths.get(classFile.getCanonicalPath());
			final PrintWriter outByteCodeJson = support.getNamedSupplementalPrintWriter("target-json", filePath);
			final PrintWriter outByteCode = support.getNamedSupplementalPrintWriter("target-text", filePath);
			final PrintWriter outGraphml = support.getNamedSupplementalPrintWriter("target-graphml", filePath);
			try {
				// parse writes the constant pool dump into outByteCode as it goes and fills
				// mapFields and graph with field constants, so these must be ready before this
				// call.
				final SortedMap<Integer, ByteCodeContent> byteCode = parseClassFile(path, outByteCode, mapFields, graph, support);
				support.flushAndClose(outByteCode);

				// Pass 1 - Extract Entries
				for (final Integer pos : byteCode.keySet()) {
					final ByteCodeContent bc = byteCode.get(pos);
					createVertex(graph, bc);
				}

				// Pass 2 - Watch Dependencies
				for (final Integer pos : byteCode.keySet()) {
					final ByteCodeContent bc = byteCode.get(pos);
					// Only Methodref entries feed the catalog; interface method references carry
					// the "Interface Method" label and are not gathered.
					if (bc.getType().equals("Method")) {
						final int index1 = bc.getIndex1();
						final int index2 = bc.getIndex2();

						// A Methodref points at a Class entry and a NameAndType entry; the Class
						// entry's index1 leads to the Utf8 internal class name, and the
						// NameAndType's two indexes lead to the Utf8 method name and descriptor.
						final ByteCodeContent bcClass = byteCode.get(index1);
						final ByteCodeContent bcNameAndType = byteCode.get(index2);

						final int classRef = bcClass.getIndex1();
						final ByteCodeContent bcClassDef = byteCode.get(classRef);
						final String classPathText = bcClassDef.getText().replace("/", ".");

						final ByteCodeContent bcName = byteCode.get(bcNameAndType.getIndex1());
						final ByteCodeContent bcType = byteCode.get(bcNameAndType.getIndex2());

						final String methodNameBC = bcName.getText();
						final String methodType = bcType.getText();

						// For the descriptor "(ILjava/lang/String;)V", rawParameters is
						// "ILjava/lang/String;" and rawReturnType is "V".
						final String rawParameters = StringUtils.substringBetween(methodType, "(", ")");
						String rawReturnType = StringUtils.substringAfter(methodType, ")");
						final JavaTypeExtraction jteReturnType = JarUtils.resolveFirstType(rawReturnType);
						final String returnType = jteReturnType.getType();

						final List<String> params = new ArrayList<String>();
						JavaTypeExtraction jteTypeParam;
						// resolveFirstType consumes one type from the front and getRest hands back
						// the remainder, so each pass adds one parameter; with "()" the parameter
						// text is empty and the loop does not run.
						for (String restParameters = rawParameters; !restParameters.isEmpty(); restParameters = jteTypeParam
								.getRest()) {
							jteTypeParam = JarUtils.resolveFirstType(restParameters);
							final String typeParam = jteTypeParam.getType();
							params.add(typeParam);
						}

						final String methodName;
						// Constructors are stored under the simple class name, so a reference to
						// "<init>" of java.util.ArrayList is recorded as "ArrayList".
						if (methodNameBC.equals("<init>")) {
							methodName = StringUtils.substringAfterLast(classPathText, ".");
						} else {
							methodName = methodNameBC;
						}

						// clazzName, the jar class holding the reference, goes in as the
						// containing class; overloads share one list under the same method name.
						final ByteCodeMethod bcm = new ByteCodeMethod(classPathText, methodName, returnType, params,
								clazzName);
						if (!mapClassMethods.containsKey(classPathText)) {
							mapClassMethods.put(classPathText, new TreeMap<String, List<ByteCodeMethod>>());
						}
						final SortedMap<String, List<ByteCodeMethod>> mapMethods = mapClassMethods
								.get(classPathText);
						if (!mapMethods.containsKey(methodName)) {
							mapMethods.put(methodName, new ArrayList<ByteCodeMethod>());
						}
						mapMethods.get(methodName).add(bcm);
					}
					// After Pass 1 these lookups resolve to the vertices already created; each
					// entry then gets a USES edge to every entry it points at.
					final Vertex v = createVertex(graph, bc);
					final int index1 = bc.getIndex1();
					final int index2 = bc.getIndex2();
					// index1 of a method handle is its reference kind and of an invokedynamic its bootstrap method
					if (index1 != -1 && !bc.getType().equals(_METHOD_HANDLE) && !bc.getType().equals(_INVOKE_DYNAMIC)) {
						final ByteCodeContent bc1 = byteCode.get(index1);
						final Vertex v1 = createVertex(graph, bc1);
						if (v1 != null) {
							v.addEdge(OntProperty.USES, v1);
						}
					}
					// index2 is followed for method handles and invokedynamic too, since there it
					// is a pool reference.
					if (index2 != -1) {
						final ByteCodeContent bc2 = byteCode.get(index2);
						final Vertex v2 = createVertex(graph, bc2);
						if (v2 != null) {
							v.addEdge(OntProperty.USES, v2);
						}
					}
				}
			} catch (final Exception e) {
				support.showError("Unreadable Jar File", support.getFileName() + " : " + path);
			}
			// Each constant field enters the catalog under the current class with its value text
			// and descriptor.
			for (final String key : mapFields.keySet()) {
				final FieldDeclarationQS field = mapFields.get(key);
				classCatalog.addField(clazzName, key, field.getValue().toString(), field.getDescriptor());
			}
			outByteCodeJson.print(GsonHelper.toJsonFormatted(mapFields));

			// Vertices are shown by full name in the GraphML written for this class.
			final GraphFilter filter = new GraphFilterDefault();
			filter.setViewMode(ViewMode.FULL_NAME);
			GraphmlUtils.buildGraphmlForwardFromGraph(graph, outGraphml, filter);
			support.flushAndClose(outGraphml);
			support.flushAndClose(outByteCode);
			support.flushAndClose(outByteCodeJson);
		}

		// Runs once, after every jar entry has been read, so a class referenced from several
		// entries gets a single catalog entry carrying all of its method names.
		for (final String classPathText : mapClassMethods.keySet()) {

			// "java.util.ArrayList" splits into "java.util" and "ArrayList"; a name with no dot
			// gives the whole name as package and an empty class name, since those are the
			// StringUtils results when the separator is absent.
			final String packagePath = StringUtils.substringBeforeLast(classPathText, ".");
			final String className = StringUtils.substringAfterLast(classPathText, ".");

			// Unlike the seeded types, these properties do not mark the source as unavailable.
			final ClassProperties cp1 = new ClassProperties();
			cp1.addFilePath(support.getSource().getFullPath());

			final List<MethodDeclaration> mp1 = new ArrayList<MethodDeclaration>();
			final SortedMap<String, List<ByteCodeMethod>> mapMethods = mapClassMethods.get(classPathText);
			for (final String methodName : mapMethods.keySet()) {
				final List<ByteCodeMethod> methodDetail = mapMethods.get(methodName);
				final String returnType;
				final List<ParameterType> params = new ArrayList<ParameterType>();
				// Only the first reference under a method name supplies the return type and
				// parameters, so one declaration is kept per name even when several overloads were
				// referenced; lists are created only when a method is added, so each one holds at
				// least one entry.
				if (!methodDetail.isEmpty()) {
					final ByteCodeMethod md0 = methodDetail.get(0);
					final String containingClassName = md0.getContainingClassName();
					// Records the jar class that made the first reference.
					cp1.addContainingClasses(containingClassName);

					returnType = md0.getReturnType();
					for (final String param : md0.getParams()) {
						params.add(new ParameterType(param));
					}
				} else {
					returnType = "void";
				}

				mp1.add(new MethodDeclaration(methodName, returnType, params));
			}
			classCatalog.addPath(packagePath, className, mp1, cp1, support);

		}
		support.showStatus("End Processing Jar", fileName);
		// The catalog goes to the task's main writer, and it includes whatever earlier execute
		// calls added to this instance.
		jar.close();
		final PrintWriter outCatalog = support.getPrintWriter();
		outCatalog.print(GsonHelper.toJsonFormatted(classCatalog));
		support.flushAndClose(outCatalog);
		return new TaskStatus();
	}

	/**
	 * Builds the label as pool index, then type, then text, skipping the empty parts, so a Utf8
	 * entry at index 12 holding "foo" becomes "12-Utf8-foo"; a null entry, such as an unresolved
	 * index, yields no vertex, and callers check for null before adding edges.
	 */
	private Vertex createVertex(final Graph graph, final ByteCodeContent bc) {
		if (bc != null) {
			final StringBuffer sb = new StringBuffer();
			sb.append("" + bc.getIx());
			if (!bc.getType().isEmpty()) {
				sb.append("-" + bc.getType());
			}
			if (!bc.getText().isEmpty()) {
				sb.append("-" + bc.getText());
			}
			return graph.findOrCreateVertex(OntClass.RESOURCE, sb.toString());
		} else {
			return null;
		}
	}

	/**
	 * The channel is closed before parsing, which works because a mapped buffer stays valid once
	 * the mapping is made.
	 */
	private SortedMap<Integer, ByteCodeContent> parseClassFile(final Path path, final PrintWriter outByteCode,
			final SortedMap<String, FieldDeclarationQS> mapFields, final Graph graph, final ITaskSupport support) throws IOException {
		final ByteBuffer bb;
		try (FileChannel ch = FileChannel.open(path, StandardOpenOption.READ)) {
			outByteCode.println("File Name : " + path.getFileName().toString());
			bb = ch.map(FileChannel.MapMode.READ_ONLY, 0L, ch.size());
		}
		return parse(bb, outByteCode, mapFields, graph, support);
	}

	/**
	 * The class-file magic number; parse stops with an empty result when the first four bytes
	 * differ.
	 */
	public static final int HEAD = 0xcafebabe;

	/**
	 * Constant pool tag values as the class-file format defines them; FMT is indexed by these same
	 * numbers.
	 */
	public static final byte CONSTANT_Utf8 = 1;
	public static final byte CONSTANT_Integer = 3;
	public static final byte CONSTANT_Float = 4;
	public static final byte CONSTANT_Long = 5;
	public static final byte CONSTANT_Double = 6;
	public static final byte CONSTANT_Class = 7;
	public static final byte CONSTANT_String = 8;
	public static final byte CONSTANT_FieldRef = 9;
	public static final byte CONSTANT_MethodRef = 10;
	public static final byte CONSTANT_InterfaceMethodRef = 11;
	public static final byte CONSTANT_NameAndType = 12;
	public static final byte CONSTANT_MethodHandle = 15;
	public static final byte CONSTANT_MethodType = 16;
	public static final byte CONSTANT_InvokeDynamic = 18;

	private SortedMap<Integer, ByteCodeContent> parse(final ByteBuffer buf, final PrintWriter outByteCode,
			final SortedMap<String, FieldDeclarationQS> mapFields, final Graph graph, final ITaskSupport support) {
		final SortedMap<Integer, ByteCodeContent> results = new TreeMap<Integer, ByteCodeContent>();
		// The byte order set here applies to every later read from the buffer, and class files are
		// big-endian throughout.
		if (buf.order(ByteOrder.BIG_ENDIAN).getInt() != HEAD) {
			outByteCode.println("not a valid class file");
			return results;
		}

		// The file stores the minor version before the major one; getChar reads an unsigned 16-bit
		// value, so counts and indexes never come out negative.
		final int minor = buf.getChar(), major = buf.getChar();
		support.println("version " + major + "." + minor);

		// Pool indexes start at 1 and stop below constant_pool_count, so a count of 10 yields at
		// most nine slots, 1 to 9.
		final int constant_pool_count = buf.getChar();
		for (int ix = 1; ix < constant_pool_count; ix++) {
			int index1 = -1;
			int index2 = -1;
			Object value;
			String s;
			String text;

			// Each tag decides how many bytes follow, so a wrongly sized read here would misalign
			// every later entry and every field.
			final byte tag = buf.get();
			switch (tag) {
			case CONSTANT_Utf8:
				value = null;
				// decodeString prints its own dump line, which is why s stays empty and the printf
				// below prints nothing for Utf8 entries.
				text = decodeString(ix, buf, outByteCode);
				s = ""; // handled separately in decodeString
				break;
			case CONSTANT_Integer:
				value = buf.getInt();
				s = "%d:\t%s value=" + value + "%n";
				text = null;
				break;
			case CONSTANT_Float:
				value = buf.getFloat();
				s = "%d:\t%s value=" + value + "%n";
				text = null;
				break;
			case CONSTANT_Long:
				// 8 byte constant takes 2 entries
				value = buf.getLong();
				s = "%d:\t%s value=" + value + "%n";
				text = null;
				break;
			case CONSTANT_Double:
				// 8 byte constant takes 2 entries
				value = buf.getDouble();
				s = "%d:\t%s value=" + value + "%n";
				text = null;
				break;
			case CONSTANT_Class:
			case CONSTANT_String:
			case CONSTANT_MethodType:
				value = null;
				s = "%d:\t%s ref=%d%n";
				// These three kinds carry one two-byte pool index and no index2.
				index1 = buf.getChar();
				text = null;
				break;
			case CONSTANT_FieldRef:
			case CONSTANT_MethodRef:
			case CONSTANT_InterfaceMethodRef:
			case CONSTANT_NameAndType:
				value = null;
				s = "%d:\t%s ref1=%d, ref2=%d%n";
				index1 = buf.getChar();
				index2 = buf.getChar();
				text = null;
				break;
			case CONSTANT_MethodHandle:
				value = null;
				s = "%d:\t%s kind=%d, ref=%d%n";
				// The kind is a single byte and is stored in index1, which is why execute does not
				// follow index1 for method handles.
				index1 = buf.get();
				index2 = buf.getChar();
				text = null;
				break;
			case CONSTANT_InvokeDynamic:
				value = null;
				s = "%d:\t%s bootstrap_method_attr_index=%d, ref=%d%n";
				index1 = buf.getChar();
				index2 = buf.getChar();
				text = null;
				break;
			default:
				// Re-reads the tag byte just consumed for the message, then returns the entries
				// parsed so far, leaving the fields unread.
				outByteCode.println("unknown pool item type " + buf.get(buf.position() - 1));
				return results;
			}

			// FMT[tag] turns the tag into its label, for example tag 10 into "Method"; only tags
			// handled above reach this point.
			final ByteCodeContent bcc = new ByteCodeContent(ix, FMT[tag], index1, index2, text, value);
			results.put(ix, bcc);
			outByteCode.printf(s, ix, FMT[tag], index1, index2);
			// An 8-byte constant takes two pool slots, so the next index is skipped; a Long at 5
			// makes the next entry 7, and 6 never appears in results.
			if (tag == CONSTANT_Long || tag == CONSTANT_Double) {
				ix++;
			}
		}

		// Class header fields that follow the pool, read in the order the format lays them out.
		final int accessFlags = buf.getChar();
		final BytecodeAccessFlags access_flags = new BytecodeAccessFlags(accessFlags);
		final int this_class = buf.getChar();
		final int super_class = buf.getChar();

		final int interfaces_count = buf.getChar();
		for (int p = 0; p < interfaces_count; p++) {
			final int interface_Index = buf.getChar();
		}

		// read the fields
		final int fields_count = buf.getChar();
		// Each field holds access flags, name index, descriptor index and its attributes, all read
		// in sequence so that the buffer lands on the next field.
		for (int p = 0; p < fields_count; p++) {
			final BytecodeAccessFlags fieldAccessFlags = new BytecodeAccessFlags(buf.getChar());
			final int name_index = buf.getChar();
			final String fieldName = lookupString(name_index, results, support);
			// The field's vertex is its name's Utf8 vertex, so constant values hang off that name.
			final Vertex vField = createVertex(graph, results.get(name_index));

			final int descriptor_index = buf.getChar();
			final String descriptor = lookupString(descriptor_index, results, support);

			final int attributes_count = buf.getChar();
			for (int p1 = 0; p1 < attributes_count; p1++) {
				final int attributeIndexName = buf.getChar();
				final String type = lookupString(attributeIndexName, results, support);
				// An unresolved name comes back as "UNKNOWN" and falls to the default branch,
				// which still skips the attribute by its length.
				switch (type) {
				case _CONSTANT_VALUE:
					// The length is read even though only the two-byte index after it is used,
					// since a ConstantValue body is exactly that index.
					final int attributeLength = buf.getInt();
					final int constantvalue_index = buf.getChar();
					final ByteCodeContent constantvalue = results.get(constantvalue_index);
					if (constantvalue != null) {
						final int index1;
						final ByteCodeContent stringValue;
						final String value;

						// Only Integer and String constants are stored; other constant types are
						// reported and leave no entry in mapFields.
						switch (constantvalue.getType()) {
						case _INTEGER:
							final Integer value1 = constantvalue.getInteger();
							final FieldDeclarationQS fd = new FieldDeclarationQS(value1, fieldAccessFlags, type,
									descriptor, attributeLength, support);
							// The value vertex is named by descriptor text and value, so two
							// fields sharing type and value share one vertex.
							final Vertex vValue = graph.findOrCreateVertex(OntClass.VALUE,
									fd.getDescriptorText() + " " + value1);
							vField.addEdge(OntProperty.USES, vValue);
							mapFields.put(fieldName, fd);
							break;

						case _STRING:
							// A String constant holds the index of its Utf8 text, so the value
							// needs one more lookup.
							index1 = constantvalue.getIndex1();
							stringValue = results.get(index1);
							if (stringValue != null) {
								value = stringValue.getText();
								final FieldDeclarationQS fd2 = new FieldDeclarationQS(value, fieldAccessFlags, type,
										descriptor, attributeLength, support);
								final Vertex vValue2 = graph.findOrCreateVertex(OntClass.VALUE,
										fd2.getDescriptorText() + " " + value);
								vField.addEdge(OntProperty.USES, vValue2);
								mapFields.put(fieldName, fd2);
							} else {
								support.showError("Unable to lookup string", index1);
							}
							break;

						default:
							support.showError("Unprocessed constantvalue type", constantvalue.getType());
							break;
						}
					} else {
						support.showError("Unable to find constantvalue", attributeIndexName);
					}
					break;

				case "XXX":

					final int attributeLength2 = buf.getInt();
					final StringBuffer sb = new StringBuffer();
					for (int p2 = 0; p2 < attributeLength2; p2++) {
						final byte b = buf.get();
						if (b > 0)
							sb.append((char) b);
						else {
							final int b2 = buf.get();
							if ((b & 0xf0) != 0xe0)
								sb.append((char) ((b & 0x1F) << 6 | (b2 & 0x3F) << 0));
							else {
								final int b3 = buf.get();
								sb.append((char) ((b & 0x0F) << 12 | (b2 & 0x3F) << 6 | (b3 & 0x3F) << 0));
							}

						}
					}

					break;
				default:
					support.showError("Unprocessed attributeIndexName", type);
					// Skips an unhandled attribute by reading its four-byte length and moving past
					// that many bytes.
					buf.position(buf.getInt() + buf.position());
				}
			}
		}

		for (int p = 0; p < interfaces_count; p++) {
			final int interface_Index = buf.getChar();
		}

		buf.getChar();
		buf.getChar();
		buf.getChar();
		buf.getChar();

		return results;
	}

	/**
	 * Returns the text of the entry at that index, or "UNKNOWN" after reporting when the index has
	 * no entry, so callers always get a string back for a missing index.
	 */
	private String lookupString(final Integer indexName, final SortedMap<Integer, ByteCodeContent> results, final ITaskSupport support) {
		final ByteCodeContent bcc = results.get(indexName);
		if (bcc != null) {
			return bcc.getText();
		}
		support.showError("Unable to find indexName", indexName);
		return "UNKNOWN";
	}

	@SuppressWarnings("unused")
	private Integer lookupInteger(final ByteCodeContent indexName, final SortedMap<Integer, ByteCodeContent> results, final ITaskSupport support) {
		final ByteCodeContent bcc = results.get(indexName);
		if (bcc != null) {
			return bcc.getInteger();
		}
		support.showError("Unable to find indexName", indexName);
		return -1;
	}

	/**
	 * Tag-to-label table; tags 0, 2, 13, 14 and 17 have no label.
	 */
	private String[] FMT = { null, _UTF8, null, _INTEGER, _FLOAT, _LONG, _DOUBLE, _CLASS, _STRING, _FIELD, _METHOD,
			_INTERFACE_METHOD, _NAME_AND_TYPE, null, null, _METHOD_HANDLE, _METHOD_TYPE, null, _INVOKE_DYNAMIC };

	static {
		// Every type label maps to OntClass.RESOURCE.
		mapOntClass.put(_INVOKE_DYNAMIC, OntClass.RESOURCE);
		mapOntClass.put(_METHOD_TYPE, OntClass.RESOURCE);
		mapOntClass.put(_METHOD_HANDLE, OntClass.RESOURCE);
		mapOntClass.put(_NAME_AND_TYPE, OntClass.RESOURCE);
		mapOntClass.put(_INTERFACE_METHOD, OntClass.RESOURCE);
		mapOntClass.put(_METHOD, OntClass.RESOURCE);
		mapOntClass.put(_FIELD, OntClass.RESOURCE);
		mapOntClass.put(_STRING, OntClass.RESOURCE);
		mapOntClass.put(_CLASS, OntClass.RESOURCE);
		mapOntClass.put(_DOUBLE, OntClass.RESOURCE);
		mapOntClass.put(_LONG, OntClass.RESOURCE);
		mapOntClass.put(_FLOAT, OntClass.RESOURCE);
		mapOntClass.put(_INTEGER, OntClass.RESOURCE);
		mapOntClass.put(_UTF8, OntClass.RESOURCE);

	}

	/**
	 * Seeded into the catalog by execute, each primitive with its own name as the package.
	 */
	private static final Set<String> javaPrimitives = new HashSet<String>();

	/**
	 * Simple names seeded under package "java.lang", with nested types written with a dollar sign.
	 */
	private static final Set<String> javaLang = new HashSet<String>();
	static {
		javaPrimitives.add("byte");
		javaPrimitives.add("short");
		javaPrimitives.add("int");
		javaPrimitives.add("long");
		javaPrimitives.add("float");
		javaPrimitives.add("double");
		javaPrimitives.add("char");
		javaPrimitives.add("boolean");

		javaLang.add("AbstractMethodError");
		javaLang.add("Appendable");
		javaLang.add("ArithmeticException");
		javaLang.add("ArrayIndexOutOfBoundsException");
		javaLang.add("ArrayStoreException");
		javaLang.add("AssertionError");
		javaLang.add("AutoCloseable");
		javaLang.add("Boolean");
		javaLang.add("BootstrapMethodError");
		javaLang.add("Byte");
		javaLang.add("Character");
		javaLang.add("Character$Subset");
		javaLang.add("Character$UnicodeBlock");
		javaLang.add("Character$UnicodeScript");
		javaLang.add("CharSequence");
		javaLang.add("Class Summary" + '\u00A0');
		javaLang.add("Class");
		javaLang.add("ClassCastException");
		javaLang.add("ClassCircularityError");
		javaLang.add("ClassFormatError");
		javaLang.add("ClassLoader");
		javaLang.add("ClassNotFoundException");
		javaLang.add("ClassValue");
		javaLang.add("Cloneable");
		javaLang.add("CloneNotSupportedException");
		javaLang.add("Comparable");
		javaLang.add("Compiler");
		javaLang.add("Deprecated");
		javaLang.add("Double");
		javaLang.add("Enum Summary" + '\u00A0');
		javaLang.add("Enum");
		javaLang.add("EnumConstantNotPresentException");
		javaLang.add("Error");
		javaLang.add("Error Summary" + '\u00A0');
		javaLang.add("Exception");
		javaLang.add("Exception Summary" + '\u00A0');
		javaLang.add("ExceptionInInitializerError");
		javaLang.add("Float");
		javaLang.add("IllegalAccessError");
		javaLang.add("IllegalAccessException");
		javaLang.add("IllegalArgumentException");
		javaLang.add("IllegalMonitorStateException");
		javaLang.add("IllegalStateException");
		javaLang.add("IllegalThreadStateException");
		javaLang.add("IncompatibleClassChangeError");
		javaLang.add("IndexOutOfBoundsException");
		javaLang.add("InheritableThreadLocal");
		javaLang.add("InstantiationError");
		javaLang.add("InstantiationException");
		javaLang.add("Integer");
		javaLang.add("Interface Summary" + '\u00A0');
		javaLang.add("InternalError");
		javaLang.add("InterruptedException");
		javaLang.add("Iterable");
		javaLang.add("LinkageError");
		javaLang.add("Long");
		javaLang.add("Math");
		javaLang.add("NegativeArraySizeException");
		javaLang.add("NoClassDefFoundError");
		javaLang.add("NoSuchFieldError");
		javaLang.add("NoSuchFieldException");
		javaLang.add("NoSuchMethodError");
		javaLang.add("NoSuchMethodException");
		javaLang.add("NullPointerException");
		javaLang.add("Number");
		javaLang.add("NumberFormatException");
		javaLang.add("Object");
		javaLang.add("OutOfMemoryError");
		javaLang.add("Override");
		javaLang.add("Package");
		javaLang.add("Process");
		javaLang.add("ProcessBuilder");
		javaLang.add("ProcessBuilder$Redirect");
		javaLang.add("ProcessBuilder$Redirect$Type");
		javaLang.add("Readable");
		javaLang.add("ReflectiveOperationException");
		javaLang.add("Runnable");
		javaLang.add("Runtime");
		javaLang.add("RuntimeException");
		javaLang.add("RuntimePermission");
		javaLang.add("SafeVarargs");
		javaLang.add("SecurityException");
		javaLang.add("SecurityManager");
		javaLang.add("Short");
		javaLang.add("StackOverflowError");
		javaLang.add("StackTraceElement");
		javaLang.add("StrictMath");
		javaLang.add("String");
		javaLang.add("StringBuffer");
		javaLang.add("StringBuilder");
		javaLang.add("StringIndexOutOfBoundsException");
		javaLang.add("SuppressWarnings");
		javaLang.add("System");
		javaLang.add("Thread");
		javaLang.add("Thread$State");
		javaLang.add("Thread$UncaughtExceptionHandler");
		javaLang.add("ThreadDeath");
		javaLang.add("ThreadGroup");
		javaLang.add("ThreadLocal");
		javaLang.add("Throwable");
		javaLang.add("TypeNotPresentException");
		javaLang.add("UnknownError");
		javaLang.add("UnsatisfiedLinkError");
		javaLang.add("UnsupportedClassVersionError");
		javaLang.add("UnsupportedOperationException");
		javaLang.add("VerifyError");
		javaLang.add("VirtualMachineError");
		javaLang.add("Void");
	}

	/**
	 * Reads a two-byte length and that many bytes of modified UTF-8, prints the line "index:\tUtf8
	 * text" into the dump and returns only the text.
	 */
	private static String decodeString(final int poolIndex, final ByteBuffer buf, final PrintWriter outByteCode) {
		final int size = buf.getChar();
		final int oldLimit = buf.limit();
		// Narrowing the limit to the end of this string makes hasRemaining stop exactly there; the
		// old limit is restored afterwards so the pool reads can go on.
		buf.limit(buf.position() + size);
		// The capacity allows for the prefix and for multibyte sequences.
		final StringBuilder sb = new StringBuilder(size + (size >> 1) + 16).append(poolIndex).append(":\t")
				.append(_UTF8).append(" ");
		while (buf.hasRemaining()) {
			// A positive byte is one ASCII character; other bytes start a two-byte sequence unless
			// the top nibble is 0xE, which marks a three-byte one.
			final byte b = buf.get();
			if (b > 0)
				sb.append((char) b);
			else {
				final int b2 = buf.get();
				// For the two bytes 0xC3 0xA9, (0x03 << 6) | 0x29 gives 0xE9, the character é.
				if ((b & 0xf0) != 0xe0)
					sb.append((char) ((b & 0x1F) << 6 | (b2 & 0x3F) << 0));
				else {
					final int b3 = buf.get();
					sb.append((char) ((b & 0x0F) << 12 | (b2 & 0x3F) << 6 | (b3 & 0x3F) << 0));
				}

			}
		}
		// Restoring the limit before returning lets later reads go past this string.
		buf.limit(oldLimit);
		outByteCode.println(sb);
		// The prefix comes first in the builder, so cutting after its first occurrence leaves
		// exactly the decoded text; for pool index 5 holding "foo", the printed line is "5:\tUtf8
		// foo" and the return value is "foo".
		return StringUtils.substringAfter(sb.toString(), ":\t" + _UTF8 + " ");
	}

	/**
	 * Uses the same length-prefixed modified UTF-8 decoding as decodeString, but neither prints
	 * nor builds a prefix.
	 */
	private static String decodeStringValue(final int poolIndex, final ByteBuffer buf) {
		final int size = buf.getChar();
		final int oldLimit = buf.limit();
		buf.limit(buf.position() + size);
		final StringBuilder sb = new StringBuilder();
		while (buf.hasRemaining()) {
			final byte b = buf.get();
			if (b > 0)
				sb.append((char) b);
			else {
				final int b2 = buf.get();
				if ((b & 0xf0) != 0xe0)
					sb.append((char) ((b & 0x1F) << 6 | (b2 & 0x3F) << 0));
				else {
					final int b3 = buf.get();
					sb.append((char) ((b & 0x0F) << 12 | (b2 & 0x3F) << 6 | (b3 & 0x3F) << 0));
				}

			}
		}
		buf.limit(oldLimit);
		return StringUtils.substringAfter(sb.toString(), ":\t" + _UTF8 + " ");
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
