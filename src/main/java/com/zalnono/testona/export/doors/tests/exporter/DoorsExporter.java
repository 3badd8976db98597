/*
 * Exports test items of a Testona model into a DOORS module through the shared database adapters,
 * optionally adding classification tree images and dependency-rule sections. run switches the
 * configured table to write mode, sizes the progress monitor, reads the global tag flags and then
 * either fills an empty module or appends below the configured entry; both paths call export and
 * exportDependenyRules. Each Module switched to write mode, the target and any requirement tables
 * reached while creating links, is recorded in openedTables with its earlier mode, and the finally
 * block in run restores those modes and empties the map. Image values are downloaded from URLs,
 * rewritten as BMP files and stored as file paths.
 */
package com.zalnono.testona.export.doors.tests.exporter;

import com.zalnono.shared.connector.doors.impl.Module;
import com.zalnono.shared.database.AttributeAdapter;
import com.zalnono.shared.database.AttributeAdapter.AttributeAdapterType;
import com.zalnono.shared.database.AttributeValueAdapter;
import com.zalnono.shared.database.IDatabaseAdapter;
import com.zalnono.shared.database.IEditableAdapter.OpenMode;
import com.zalnono.shared.database.ILinkTableAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.ITableEntryAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.database.manager.ConnectionManager;
import com.zalnono.shared.database.manager.ExtensionException;
import com.zalnono.shared.logging.Logger;
import com.zalnono.testona.TestItem;
import com.zalnono.testona.TestonaTree;
import com.zalnono.testona.TreeItem;
import com.zalnono.testona.export.commands.IExporter;
import com.zalnono.testona.export.commands.ImageExporter;
import com.zalnono.testona.export.commands.ImageFormat;
import com.zalnono.testona.export.configproperties.ImageFormatProp;
import com.zalnono.testona.export.database.tests.exporter.SimpleMappingEntry;
import com.zalnono.testona.export.database.tests.exporter.TestItemExportConfiguration;
import com.zalnono.testona.export.database.tests.exporter.TestItemExporter;
import com.zalnono.testona.requirements.tags.RequirementTag;
import com.zalnono.testona.requirements.utils.RequirementsInfo;
import com.zalnono.testona.requirements.utils.TagUtils;
import com.zalnono.testona.util.ModelHelper;
import com.google.common.io.Files;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IProgressMonitor;

public class DoorsExporter extends TestItemExporter {

	/**
	 * File extensions that writeUrlToFile accepts before converting a downloaded image to BMP.
	 */
	private final List<String> supportedImageFormats = new LinkedList<String>(Arrays.asList("jpg", "gif", "tif", "bmp", "png"));

	// VARIABLES
	// -------------------------------------------------------------------------

	private Map<ITableAdapter, OpenMode> openedTables;

	// CONSTRUCTOR
	// -------------------------------------------------------------------------

	public DoorsExporter(TestItemExportConfiguration config) {
		// The map starts empty for each exporter, so one instance tracks only the tables it opened
		// itself.
		super(config);
		openedTables = new HashMap<ITableAdapter, OpenMode>();
	}

	// METHODS
	// -------------------------------------------------------------------------
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.monitor = monitor;
		ITableAdapter table = config.getTable();
		try {
			// The earlier mode is saved before switching to WRITE so it can be restored later; a
			// table that is not a Module fails the cast, and a null table fails the call, and both
			// are wrapped in InvocationTargetException.
			openedTables.put(table, ((Module) table).getOpenMode());
			table.openMode(OpenMode.WRITE);
		} catch (ConnectionException | ClassCastException | NullPointerException e) {
			throw new InvocationTargetException(e);
		}
		List<TestItem> testItems = null;
		try {
			// Database parameters and the id builder are kept in inherited fields;
			// createLinkRequirementsInfo compares requirement parameters against them to find
			// requirements in the same database.
			databaseParams = ConnectionManager.INSTANCE.getParams(table.getDatabase());
			databaseIdBuilder = ConnectionManager.INSTANCE.getIdBuilder(databaseParams);
		} catch (ExtensionException e1) {
			throw new InvocationTargetException(e1);

		}

		try {
			// Copied into a new list because exportEmptyModule reverses it in place.
			testItems = new ArrayList<>(config.getExportElements());
			int monitorCount = 0;
			for (TestItem testElement : testItems) {
				monitorCount += ModelHelper.countTestItems(testElement);
			}
			// The total counts every test item in every subtree, and one is subtracted; for two
			// top-level items whose subtrees hold 3 and 2 items the task size is 4.
			monitor.beginTask("Export Table Entries", monitorCount - 1);
		} catch (NullPointerException e) {
			throw new InvocationTargetException(e);
		}

		// This unboxing throws NullPointerException if globalTagSelection has no value for a
		// key, and that exception is not wrapped.
		boolean exportImage = globalTagSelection.get("Classification Tree");
		boolean exportDependencyRules = globalTagSelection.get("Testcase Generation Rules");
		boolean exportNumDepRules = globalTagSelection.get("Numeric Dependency Rules");
		boolean exportLogDepRules = globalTagSelection.get("Logical Dependency Rules");
		boolean exportOnlyGlobalTags = globalTagSelection.get("Only Global Tags");
		
		try {
			try {
				// With no configured entry the module is filled from its top level, otherwise the
				// new entries are created below that entry.
				if(config.getEntry() == null) {
					exportEmptyModule(monitor, testItems, exportImage, exportDependencyRules, exportNumDepRules, exportLogDepRules, exportOnlyGlobalTags);
				} else {
					exportNotEmptyModule(monitor, testItems, exportImage, exportDependencyRules, exportNumDepRules, exportLogDepRules, exportOnlyGlobalTags);
				}
			} finally {
				// Runs even when the export throws, so child caches are reset and modes restored
				// after a failure; a ConnectionException from the restore is wrapped like an
				// export failure.
				resetPersistentTableData();
				restoreOpenmodes();
			}
		} catch (ConnectionException e) {
			throw new InvocationTargetException(e);
		}
	}

	private void exportNotEmptyModule(IProgressMonitor monitor, List<TestItem> testItems, boolean exportImage,
			boolean exportDependencyRules, boolean exportNumDepRules, boolean exportLogDepRules, boolean exportOnlyGlobalTags) throws ConnectionException {
		// Sections are written in the order image, testcase generation rules, numeric rules,
		// logical rules and then test items; exportEmptyModule issues the same steps in exactly
		// the reverse order.
		if(exportImage)
			exportImageDOOR(config.getEntry());
		if(exportDependencyRules)
			exportDependenyRules("TestcaseGeneratorClassic", config.getEntry());
		if(exportNumDepRules)
			exportDependenyRules("NumericDependencyRules", config.getEntry());
		if(exportLogDepRules)
			exportDependenyRules("DependencyManagerClassic", config.getEntry());
		if(!exportOnlyGlobalTags) {
			for (TestItem child : testItems) {
				// Returning on cancel skips the rest of the test items, but the finally block in
				// run still restores the table modes.
				if (monitor.isCanceled()) {
					return;
				}
				export(child, config.getEntry());
			}	
		}
		
		
	}

	private void exportEmptyModule(IProgressMonitor monitor, List<TestItem> testItems, boolean exportImage,
			boolean exportDependencyRules, boolean exportNumDepRules, boolean exportLogDepRules, boolean exportOnlyGlobalTags) throws ConnectionException {
		// Reverses the shared list in place, so the items are passed to export last to first.
		Collections.reverse(testItems);
		
		if(!exportOnlyGlobalTags) {
			for (TestItem child : testItems) {
				if (monitor.isCanceled()) {
					// Cancel only stops the item loop here; the rule and image sections below are
					// still exported.
					break;
				}
				export(child, config.getEntry());
			}	
		}
		if(exportLogDepRules)
			exportDependenyRules("DependencyManagerClassic", config.getEntry());
		if(exportNumDepRules)
			exportDependenyRules("NumericDependencyRules", config.getEntry());
		if(exportDependencyRules)
			exportDependenyRules("TestcaseGeneratorClassic", config.getEntry());
		if(exportImage)
			exportImageDOOR(config.getEntry());


	}

	private void resetPersistentTableData() {
		// Only Module instances have child data to reset; other table types in the map are left as
		// they are.
		for(ITableAdapter item : openedTables.keySet()) {
			if(item instanceof Module)			
				((Module) item).resetChildren();
		}
	}

	public boolean shallExportImage(AttributeAdapter attribute) {
		// True only for the internal object image attribute id; any other attribute gives false.
		return "internal-objimg-attribute-id".equals(attribute.getId());
	}

	@Override
	public Map<AttributeAdapter, StringBuilder> buildExportValues(TestItem testItem, ITableEntryAdapter entry)
			throws ConnectionException {

		// Starts from the values built by the superclass and then adds the object image mapping,
		// which needs the handling below.
		Map<AttributeAdapter, StringBuilder> exportValues = super.buildExportValues(testItem, entry);

		// Add Objekt Image Attribute
		for (SimpleMappingEntry mapping : config.getMappings()) {

			AttributeAdapter attribute = mapping.getAttribute();
			if ("internal-objimg-attribute-id".equals(attribute.getId())) {
				// value to export
				Object rawValue = mapping.getValue(attribute, testItem);
				// A mapping with no value for this test item adds nothing, so no empty builder is
				// created for it.
				if (rawValue == null) {
					continue;
				}
				// entry (row) in table to export to
				StringBuilder exportValue = exportValues.get(attribute);
				if (exportValue == null) {
					exportValue = new StringBuilder();
					exportValues.put(attribute, exportValue);
				}
				// Several image values for one attribute are separated by a blank line, so "a"
				// followed by "b" becomes "a\n\nb".
				if (exportValue.length() > 0) {
					exportValue.append("\n\n");
				}
				exportValue.append(rawValue);
			}
		}

		return exportValues;
	}

	public boolean exportImage(Entry<AttributeAdapter, StringBuilder> exportValue, ITableEntryAdapter entry) {
		File outputfile = null;
		boolean success = false;
		// Skip blank values, otherwise download the image from the URL
		try {
			// A blank value counts as success with nothing written, so the caller is not told of a
			// failure.
			if(exportValue.getValue().toString().isBlank())
				return true;
			
			// The whole text must parse as a URL; a MalformedURLException is an IOException and is
			// logged, leaving success false.
			URL imageUrl = new URL(exportValue.getValue().toString());

			outputfile = writeUrlToFile(imageUrl);
			// writeUrlToFile returns null when the connection, download or image decoding fails,
			// and that also gives false here.
			success = outputfile != null && outputfile.exists();

		} catch (IOException e) {
			Logger.error(e);
		}

		if (!success) {
			return false;
		}

		// attribute from DOORS table the value gets written to
		AttributeAdapter attribute = exportValue.getKey();

		// path to the image
		AttributeValueAdapter attrValue = new AttributeValueAdapter(escapeSpecialCharacters(outputfile.getPath()));
		try {

			entry.setAttribute(attribute, attrValue);
			return true;
		} catch (ConnectionException e) {

			// A failure to write the attribute is reported only by the false result; the exception
			// itself is dropped.
			return false;
		}
	}

	/**
	 * Converts a URL to a File object.
	 *
	 * @param url Source URL.
	 * @return File object.
	 * @throws IOException Cannot create an tempfile.
	 */

	@SneakyThrows
	private File writeUrlToFile(URL url) throws IOException {
		File outputfile = null;
		// Opening the connection does not contact the server yet; connect below does, and its
		// failure is logged and gives null.
		URLConnection con = url.openConnection();
		// Open a connection to url, to trigger an IOException if the URL is invalid
		// image
		try {
			con.connect();
		} catch (IOException e) {
			Logger.error(e);
			// no valid URLConnection => image does not exist
			return null;
		}

		// The download always goes to one fixed file under the user's AppData\Local\Temp folder,
		// so each call overwrites the previous download.
		File file = new File(System.getProperty("user.home") + "\\AppData\\Local\\Temp\\" + "downloaded.bmp");
		final String imagePath = file.getAbsolutePath();

		try (OutputStream os = new FileOutputStream(file); InputStream is = con.getInputStream();) {
			// Copies the response in 2048-byte chunks until read returns -1; both streams are
			// closed by try-with-resources.
			byte[] buffer = new byte[2048];
			int length;
			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}

		} catch (IOException e) {
			Logger.error(e);
			return null;
		}

		// delete file from temp folder
		file.deleteOnExit();

		// read file in the correct format
		// ImageIO.read returns null when no registered reader understands the bytes, and the
		// method then returns null.
		BufferedImage inputImage = ImageIO.read(file);

		// write file from URL to given location
		if (inputImage != null && supportedImageFormats.contains(Files.getFileExtension(file.getName()).toLowerCase())) {
			// The last three characters of the path are swapped for "bmp"; with the fixed name
			// downloaded.bmp the output path equals the download path, so the decoded image is
			// written back over the same file.
			outputfile = new File(imagePath.replace(imagePath.substring(imagePath.length() - 3), "bmp") );
			ImageIO.write(inputImage, "bmp", outputfile);
			outputfile.deleteOnExit();
		}

		return outputfile;
	}

	protected void exportImageDOOR(ITableEntryAdapter parentEntry) throws ConnectionException {
		ITableAdapter table = config.getTable();

		// The heading entry goes under parentEntry when one is given, otherwise at the top level
		// of the table.
		ITableEntryAdapter entry = (parentEntry == null ? table.createTableEntry(table.getChildEntryTypes(null))
				: parentEntry.createTableEntry(table.getChildEntryTypes(null)));
		// Object Heading
		AttributeAdapter attribute = new AttributeAdapter("Object Heading", AttributeAdapterType.RICHTEXT_WITH_OLE,
				false, true);
		String value = "Classification Tree";
		AttributeValueAdapter attrValue = new AttributeValueAdapter(value, attribute);

		entry.setAttribute(attribute, attrValue);

		// Take TreeItems of tree
		boolean exportSubTrees = globalTagSelection.get("Sub Trees");

		TestonaTree tree = editor.getTestonaObject().getTree();
		// A copy of the tree's items is passed, so exportTreeItem iterates its own list.
		List<TreeItem> list = new ArrayList<>(tree.getItems());
		exportTreeItem(entry, attribute, exportSubTrees, list);
	}

	@SneakyThrows
	private void exportTreeItem(ITableEntryAdapter entry, AttributeAdapter attribute, boolean exportSubTrees,
			List<TreeItem> list) throws ConnectionException {
		for (TreeItem item : list) {
			// Because && binds tighter than ||, an item qualifies if it has no parent, or if it is
			// collapsed, has children and sub-tree export is enabled.
			if (item.isCollapsed() && !item.getChildren().isEmpty() && exportSubTrees || item.getParent() == null) {
				ITableEntryAdapter imageEntry = entry.createTableEntry(config.getTable().getChildEntryTypes(null));

				// Object Heading
				AttributeAdapter headerAttribute = new AttributeAdapter("Object Heading",
						AttributeAdapterType.RICHTEXT_WITH_OLE, false, true);
				// The header value is built with the attribute passed in from exportImageDOOR but
				// is set under the locally created headerAttribute.
				AttributeValueAdapter headerAttrValue = new AttributeValueAdapter(item.getName(), attribute);
				imageEntry.setAttribute(headerAttribute, headerAttrValue);
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				IExporter imageExporter = new ImageExporter();
				Map<String, String> imageConfiguration = imageExporter.getDefaultConfiguration(editor);
				new ImageFormatProp().set(imageConfiguration, ImageFormat.BMP);
				// The image is rendered as a 24-bit BMP with test cases left out, starting from
				// the editor's default image configuration.
				int depth = 24;
				imageConfiguration.put("ExportTestCases", String.valueOf(false));
				ImageExporter.exportToStream(bout, item, imageConfiguration, editor, depth);
				// The file name comes from the editor title, so an editor titled "Model" writes to
				// AppData\Local\Temp\Model.bmp under the user's home directory, and every item
				// reuses that path.
				final String imagePath = System.getProperty("user.home") + "\\AppData\\Local\\Temp\\" + editor.getTitle() +  ".bmp";
		
				try (FileOutputStream fos = new FileOutputStream(imagePath);) {
					bout.writeTo(fos);
				} catch (IOException e) {
					Logger.error(e);
					// On a write failure the item's heading entry stays but gets no image
					// attribute.
					continue;
				}
				AttributeAdapter imageAttribute = new AttributeAdapter("internal-objimg-attribute-id","Object Image", 
						AttributeAdapterType.FILEPATH, false, true, false, false, -1, 0, true, null, true);
				// The entry stores the path of the written file, not the image bytes.
				AttributeValueAdapter imageAttrValue = new AttributeValueAdapter(imagePath);
				
				imageEntry.setAttribute(imageAttribute, imageAttrValue);
				
			}
		}
	}
	
	protected void createLinks(TestItem testItem, ITableEntryAdapter entry) throws ExtensionException, ConnectionException {
		boolean createOutLinks = config.isCreateOutLinks();
		boolean createInLinks = config.isCreateInLinks();
		LinkedHashMap<ITableAdapter, ILinkTableAdapter> reqModuleToLinkModuleMappings = config
				.getReqModuleToLinkModuleMappings();
		
		// Nothing is done unless at least one link direction is requested and a
		// requirement-to-link-table mapping exists.
		if (!createOutLinks && !createInLinks) {
			return;
		} else if(reqModuleToLinkModuleMappings == null || reqModuleToLinkModuleMappings.isEmpty()) {
			return;
		}
 
		{ // all precondition satisfied
			// Only the first non-null link table is used, and only to find the database; each link
			// then goes into the link table mapped to its own requirement table.
			Optional<ILinkTableAdapter> selectedLinkTable = reqModuleToLinkModuleMappings.values().stream()
					.filter(Objects::nonNull).findFirst();
			if (!selectedLinkTable.isPresent()) {
				Logger.error("On export the user marked links exports: out -" + createOutLinks + " in-" + createInLinks
						+ ". But did not select any link table for any requirement table. This should be blocked by export wizard, but wasn't.");
				return;
			}

			IDatabaseAdapter database = selectedLinkTable.get().getDatabase();

			monitor.subTask("Create Links: " + testItem.getName());

			// A set, so a requirement found both through the RequirementTag and through the
			// classification tree is linked only once.
			Set<RequirementsInfo> reqsInfo = new HashSet<RequirementsInfo>();
		
			// tag requirement also create link
			RequirementTag reqTag = testItem.getTag(RequirementTag.class);
			if(reqTag != null) {
				reqsInfo.addAll(TagUtils.getRequirementsInfo(testonaObj, reqTag));
			}
			
			// Classification tree requirement including RequirementTag test items
			reqsInfo.addAll(TagUtils.getRequirementsInfo(testonaObj, testItem));
			
			createLinkRequirementsInfo(entry, database, reqsInfo, createOutLinks, createInLinks, reqModuleToLinkModuleMappings);

		}
	}

	private void createLinkRequirementsInfo(ITableEntryAdapter entry, IDatabaseAdapter database,
			Set<RequirementsInfo> reqsInfo, boolean createOutLinks, boolean createInLinks,
			LinkedHashMap<ITableAdapter, ILinkTableAdapter> reqModuleToLinkModuleMappings) throws ExtensionException, ConnectionException {
		for (RequirementsInfo reqInfo : reqsInfo) {

			Map<String, String> params = TagUtils.getParams(testonaObj, reqInfo.getIndieReq());
			// Only requirements whose connection parameters match the export database are linked;
			// the others are skipped silently.
			if (databaseIdBuilder.equals(databaseParams, params, 0)) {
				// The requirement's table is opened for writing and recorded before its entry is
				// fetched.
				handleOpenModeStuff(params);
				
				ITableEntryAdapter tableEntry = TagUtils.getTableEntry(testonaObj, reqInfo.getIndieReq());
				if(tableEntry == null) { // since there may be no link information
					continue;
				} 
				ITableAdapter requirementTable = tableEntry.getTable();
				ILinkTableAdapter linkTable = reqModuleToLinkModuleMappings.get(requirementTable);
				
				if(linkTable == null) { // user select to not store links for requiremnt table in link table
					continue;
				} 
				// The entry's own table is recorded and opened too; this does nothing if it is
				// already in openedTables.
				rememberOpenModeAndOpenInWriteMode(requirementTable);
				createOutLinksOrInLinks(entry, database, createOutLinks, createInLinks, tableEntry, linkTable);			
			}
		}
	}

	private void createOutLinksOrInLinks(ITableEntryAdapter entry, IDatabaseAdapter database, boolean createOutLinks,
			boolean createInLinks, ITableEntryAdapter tableEntry, ILinkTableAdapter linkTable)
			throws ConnectionException {
		if (createOutLinks) {
			// An out link goes from the exported entry to the requirement, an in link goes the
			// other way, and both are created when both flags are set.
			database.createLink(entry, tableEntry, linkTable);
		}
		if (createInLinks) {
			database.createLink(tableEntry, entry, linkTable);
		}
	}

	private void handleOpenModeStuff(Map<String, String> params) throws ExtensionException, ConnectionException {
		// Looks up the table described by the requirement parameters so that it can be switched to
		// write mode.
		ITableAdapter table = ConnectionManager.INSTANCE.getTable(params);
		rememberOpenModeAndOpenInWriteMode(table);
	}

	private void rememberOpenModeAndOpenInWriteMode(ITableAdapter table) throws ConnectionException {
		// Only the first mode seen for a table is kept, so a later call cannot record WRITE as the
		// mode to restore.
		if (openedTables.containsKey(table)) {
			return;
		}
		// Tables that are not Modules are neither recorded nor switched to write mode.
		if (table instanceof Module) {
			openedTables.put(table, ((Module) table).getOpenMode());
			table.openMode(OpenMode.WRITE);
		}
	}

	private void restoreOpenmodes() throws ConnectionException {
		for (Entry<ITableAdapter, OpenMode> entry : openedTables.entrySet()) {
			if (entry.getValue() == null) {
				// A table with no earlier mode is closed instead of reopened.
				entry.getKey().close();
			} else {
				entry.getKey().openMode(entry.getValue());
			}
		}
		// Clearing the map lets a later run start with an empty record.
		openedTables.clear();
	}
	
}
