// The start, standing in for the editor application that hosts the wizard, on an in-memory DOORS.
package com.zalnono.testona.export.doors.tests;

import com.zalnono.shared.connector.doors.impl.*;
import com.zalnono.shared.connector.doors.impl.Module;
import com.zalnono.shared.database.AttributeValueAdapter;
import com.zalnono.shared.database.IEditableAdapter.OpenMode;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.database.manager.ConnectionManager;
import com.zalnono.testona.*;
import com.zalnono.testona.export.doors.tests.ui.wizard.DoorsExportWizard;
import com.zalnono.testona.requirements.tags.RequirementTag;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DoorsExportExample {

	public final DoorsDatabase database = new DoorsDatabase();
	public final Module specification = new Module("Test Specification", database);
	public final Module requirements = new Module("Requirements", database);
	public final LinkModule links = new LinkModule("Links", database);
	public final TestonaObject document = new TestonaObject();

	public DoorsExportExample(String databaseName) throws ConnectionException {
		addObject(specification, "Test Specification");
		for (String requirement : List.of("REQ-1", "REQ-2")) {
			document.getRequirements().put(requirement, Map.of("database", databaseName, "table", "Requirements", "entry", addObject(requirements, requirement)));
		}
		requirements.openMode(OpenMode.READ);
		document.getRequirements().put("REQ-9", Map.of("database", "Archive", "table", "Requirements", "entry", "1"));
		ConnectionManager.INSTANCE.connect(database, Map.of("database", databaseName));
		TreeItem engine = new TreeItem(document.getTree(), "Engine", new TreeItem(document.getTree(), "Vehicle", null));
		engine.setCollapsed(true);
		TreeItem petrol = new TreeItem(document.getTree(), "Petrol", engine);
		petrol.setCollapsed(true);
		TreeItem electric = new TreeItem(document.getTree(), "Electric", engine);
		electric.getTags().add(new RequirementTag(List.of("REQ-2", "REQ-9")));
		TestItem drives = new TestItem("Drives", null);
		drives.getValues().put("Description", "A car of each engine");
		TestItem petrolCar = new TestItem("Petrol car", drives);
		petrolCar.getMarks().add(petrol);
		petrolCar.getTags().add(new RequirementTag(List.of("REQ-1")));
		new TestItem("Electric car", drives).getMarks().add(electric);
		document.getTestItems().add(drives);
		for (String rulesId : List.of("TestcaseGeneratorClassic", "NumericDependencyRules", "DependencyManagerClassic")) {
			document.getRules().put(rulesId, List.of(rulesId + ": Electric excludes Petrol"));
		}
		new TestonaEditor("Vehicle", document);
	}

	private static String addObject(Module module, String heading) throws ConnectionException {
		module.openMode(OpenMode.WRITE);
		DoorsObject object = module.createTableEntry(null);
		object.setAttribute(module.getAttributes().get(0), new AttributeValueAdapter(heading));
		module.close();
		return object.getId();
	}

	public static void main(String[] args) throws ConnectionException {
		DoorsExportExample example = new DoorsExportExample("DOORS");
		if (new WizardDialog(new Shell(new Display()), new DoorsExportWizard()).open() == Window.OK) {
			System.out.println(example.specification.dump() + example.links.getLinks());
		}
	}
}
