/*
 * Runs the database export end to end against an example with a specification module, a
 * requirements module and a link module. Most tests drive the exporter directly, with a
 * configuration built the way the wizard builds it. They check entry order, attribute values,
 * pictures, links and the modules' open modes afterwards. One test runs the real wizard dialog,
 * including the error dialog shown when the module is held open elsewhere.
 */
package com.zalnono.testona.export.database.tests.ui.wizard;

import static org.junit.Assert.*;

import com.zalnono.shared.connector.doors.impl.Module;
import com.zalnono.shared.database.IEditableAdapter.OpenMode;
import com.zalnono.shared.database.ITableEntryAdapter;
import com.zalnono.testona.TestItem;
import com.zalnono.testona.export.database.tests.exporter.SimpleMappingEntry;
import com.zalnono.testona.export.database.tests.exporter.TestItemExportConfiguration;
import com.zalnono.testona.export.doors.tests.DoorsExportExample;
import com.zalnono.testona.export.doors.tests.exporter.DoorsExporter;
import com.zalnono.testona.export.doors.tests.ui.wizard.DoorsExportWizard;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.Before;
import org.junit.Test;

public class DoorsExportTest {

	/**
	 * Section states keyed by the same labels the mapping page uses for its check boxes.
	 */
	private final HashMap<String, Boolean> sections = new HashMap<>();
	private DoorsExportExample example;
	private Module module;
	private TestItem drives;
	private DoorsExportWizard wizard;
	/**
	 * Collects the label texts read from the error dialog.
	 */
	private String errorMessage = "";

	@Before
	public void setUp() throws Exception {
		// Points user.home at a directory under the temporary folder, so the run does not use the
		// real home directory.
		System.setProperty("user.home", System.getProperty("java.io.tmpdir") + "/home");
		// Each test starts from a fresh example, named after this test instance.
		example = new DoorsExportExample(toString());
		module = example.specification;
		// Drives is the first top-level test item; its two children are Petrol car and Electric
		// car in the assertions.
		drives = example.document.getTestItems().get(0);
		for (String section : List.of("Classification Tree", "Sub Trees", "Testcase Generation Rules", "Numeric Dependency Rules", "Logical Dependency Rules", "Only Global Tags")) {
			// Every section is exported except Only Global Tags.
			sections.put(section, !section.startsWith("Only"));
		}
	}

	private void export(ITableEntryAdapter entry, List<TestItem> testItems, boolean links) throws Exception {
		// Mirrors the wizard's output: each module attribute is mapped to the value of the same
		// name, except Object Heading, which takes the item's name. The requirements module is
		// paired with the link module.
		TestItemExportConfiguration config = new TestItemExportConfiguration(module, entry, testItems, module.getAttributes().stream()
				.map(attribute -> new SimpleMappingEntry(attribute, attribute.getName().equals("Object Heading") ? "Name" : attribute.getName())).toList(),
				new LinkedHashMap<>(Map.of(example.requirements, example.links)), sections);
		// One flag drives both link directions.
		config.setCreateIncomingLinks(links);
		config.setCreateOutgoingLinks(links);
		// A NullProgressMonitor lets the exporter run with no UI and never cancel.
		new DoorsExporter(config).run(new NullProgressMonitor());
	}

	@Test
	public void exportsSectionsThenTestItemsBelowTheChosenObject() throws Exception {
		// A real two-pixel image file, so one image value points at an existing file.
		File png = File.createTempFile("car", ".png");
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		// This file does not exist, so Drives is expected to end up with no picture.
		drives.getValues().put("Object Image", "file:/missing.png");
		drives.getValues().put("Object Text", "first");
		drives.getChildren().get(0).getValues().put("Object Image", png.toURI().toString());
		// A blank image value; Electric car is expected to get no picture.
		drives.getChildren().get(1).getValues().put("Object Image", " ");
		export(module.getEntry("1"), List.of(drives), false);
		// Under entry 1 the sections come before Drives. Drives gets its name as heading and the
		// single Object Text value, and its children follow below it.
		assertEquals("[2 Classification Tree, 5 TestcaseGeneratorClassic, 7 NumericDependencyRules, 9 DependencyManagerClassic, 11 Drives]"
				+ "[3 Vehicle, 4 Engine][12 Petrol car, 13 Electric car]{Object Heading=Drives, Object Text=first}",
				module.getEntry("1").getChildren() + "" + module.getEntry("2").getChildren() + module.getEntry("11").getChildren() + module.getEntry("11").getValues());
		// Only the first byte of each picture is compared.
		assertEquals('B', module.getEntry("12").getPicture()[0]);
		assertEquals('B', module.getEntry("3").getPicture()[0]);
		assertNull(module.getEntry("11").getPicture());
		assertNull(module.getEntry("13").getPicture());
		// The module, never opened by the test, is expected to end with no open mode.
		assertNull(module.getOpenMode());
	}

	@Test
	public void exportsInTheSameOrderIntoAnEmptyModule() throws Exception {
		// With Sub Trees off, the classification tree below gets only Vehicle, where the first
		// test also had Engine.
		sections.put("Sub Trees", false);
		// Opening for reading beforehand lets the test check that the module's mode is back to
		// READ after the export.
		module.openMode(OpenMode.READ);
		module.getChildren();
		// A null entry exports at top level; the list holds Drives' two children rather than
		// Drives itself.
		export(null, drives.getChildren(), false);
		// The top level keeps the sections-then-items order, with the module's existing Test
		// Specification last.
		assertEquals("[10 Classification Tree, 8 TestcaseGeneratorClassic, 6 NumericDependencyRules, 4 DependencyManagerClassic, 3 Petrol car, "
				+ "2 Electric car, 1 Test Specification][11 Vehicle]", module.getChildren() + "" + module.getEntry("10").getChildren());
		assertEquals(OpenMode.READ, module.getOpenMode());
		// The second run, with Only Global Tags checked, raises the top level from seven entries
		// to eleven.
		sections.put("Only Global Tags", true);
		export(null, drives.getChildren(), false);
		assertEquals(11, module.getChildren().size());
	}

	@Test
	public void linksBothWaysToRequirementsOfTheSameDatabase() throws Exception {
		// All sections off, so only the test items and their links are written.
		sections.replaceAll((section, export) -> false);
		export(null, List.of(drives), true);
		// Each requirement gets one link each way, outgoing first: 3 Petrol car to 1 REQ-1, then
		// back.
		assertEquals("[Link[source=3 Petrol car, target=1 REQ-1], Link[source=1 REQ-1, target=3 Petrol car], "
				+ "Link[source=4 Electric car, target=2 REQ-2], Link[source=2 REQ-2, target=4 Electric car]]", example.links.getLinks().toString());
		// Linking leaves the requirements module in read mode.
		assertEquals(OpenMode.READ, example.requirements.getOpenMode());
		// With the requirements module held for writing elsewhere, the export must fail and leave
		// the specification module with no open mode.
		example.requirements.setOpenForWritingElsewhere(true);
		assertThrows(Exception.class, () -> export(null, List.of(drives), true));
		assertNull(module.getOpenMode());
	}

	@Test
	public void wizardRefusesLinksWithoutLinkModuleShowsTheDoorsMessageAndExportsItsChoices() {
		// Drives the real dialog. Pages are shown in order, so each one builds its widgets for the
		// table chosen before it.
		WizardDialog dialog = new WizardDialog(new Shell(Display.getDefault()), wizard = new DoorsExportWizard());
		dialog.create();
		// The checked items are set through the static viewer that the selection page exposes.
		ExportTestItemSelectionPage.getTreeViewer().setChecked(drives, true);
		wizard.dbTablePage.tableViewer.setSelection(new StructuredSelection(module));
		dialog.showPage(wizard.dbEntryPage);
		wizard.dbEntryPage.entryViewer.setSelection(new StructuredSelection(module.getEntry("1")));
		dialog.showPage(wizard.dbMappingPage);
		// Maps the first attribute to Name and leaves every other attribute on NONE.
		wizard.dbMappingPage.mappingsComp.valueViewers.values().iterator().next().setSelection(new StructuredSelection("Name"));
		// Index 2 is Testcase Generation Rules, the only section checked.
		wizard.dbMappingPage.mappingsComp.sectionButtons.get(2).setSelection(true);
		dialog.showPage(wizard.dbLinksPage);
		wizard.dbLinksPage.outgoingButton.setSelection(true);
		// A programmatic setSelection fires no SWT event, so the event is sent by hand to run
		// validation.
		wizard.dbLinksPage.outgoingButton.notifyListeners(SWT.Selection, null);
		// Outgoing links with no link module chosen keep the wizard from finishing.
		assertFalse(wizard.canFinish());
		wizard.dbLinksPage.linkTableViewers.get(example.requirements).setSelection(new StructuredSelection(example.links));
		// The module held open elsewhere makes the first finish fail. The dialog closer is
		// scheduled first because the error dialog blocks until it is closed.
		module.setOpenForWritingElsewhere(true);
		closeErrorDialog();
		assertFalse(wizard.performFinish());
		assertTrue(errorMessage.contains("Table could not be opened in write mode, because it is already open."));
		// The failed run leaves the module's top level as it was.
		assertEquals("[1 Test Specification]", module.getChildren().toString());
		module.setOpenForWritingElsewhere(false);
		assertTrue(wizard.performFinish());
		// The retry writes the one checked section and Drives under entry 1.
		assertEquals("[2 TestcaseGeneratorClassic, 4 Drives][1 Test Specification]", module.getEntry("1").getChildren() + "" + module.getChildren());
		// Only outgoing links were requested, so the two test items give two links.
		assertEquals(2, example.links.getLinks().size());
	}

	private void closeErrorDialog() {
		// Polls every 100 ms on the UI thread until a shell titled Error exists, then reads its
		// labels and closes it, which lets performFinish return.
		Display.getDefault().timerExec(100, () -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.getText().equals("Error")) {
					readLabels(shell);
					shell.close();
					return;
				}
			}
			closeErrorDialog();
		});
	}

	private void readLabels(Composite composite) {
		for (Control control : composite.getChildren()) {
			// Collects label text at any depth, so the message matches however the dialog nests
			// its labels.
			errorMessage += control instanceof Label label ? label.getText() : "";
			if (control instanceof Composite child) {
				readLabels(child);
			}
		}
	}
}
