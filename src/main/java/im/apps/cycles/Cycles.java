/*
 * Starts the build server from the command line, with the root folder, port and server name
 * carried in the three @Optional fields. execute creates one GlobalTime and shares it among the
 * project list, the job list and the controller, so every stamp comes from a single counter. It
 * then hands them all to a CyclesSystem and blocks in run until the controller is stopped. The try
 * block closes the system afterwards.
 */
package im.apps.cycles;

import im.apps.cycles.business.CyclesConfiguration;
import im.apps.cycles.business.CyclesController;
import im.apps.cycles.business.CyclesSystem;
import im.apps.cycles.business.GlobalTime;
import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.ProjectList;
import im.common.Ensure;
import im.common.Result;
import im.common.applications.Application;
import im.common.applications.Optional;
import im.common.io.Filename;
import im.common.time.TimeSpan;

import javax.annotation.Nullable;

/**
 * The build server: serves its page and builds the projects of root/projects until /stopServer.
 */
public class Cycles extends Application
	{
	@Optional (flag = "root", description = "the folder of projects/, projectStatus/ and jobs/", defaultValue = "cycles")
	public @Nullable String configRoot;
	
	@Optional (flag = "port", description = "the port of the web page", defaultValue = "8080")
	public @Nullable String configPort;
	
	@Optional (flag = "name", description = "the server's name on the page", defaultValue = "cycles")
	public @Nullable String configName;
	
	public static void main (final String[] args)
		{
		Application.start (new Cycles (), args);
		}
	
	@Override
	public Result execute ()
		{
		Filename root = Filename.of (Ensure.notNull (configRoot));
		String name = Ensure.notNull (configName);
		GlobalTime time = GlobalTime.create ();
		// ensureDirectory creates each folder and any missing parents before the lists read from
		// it, so a fresh root works on first start.
		ProjectList projects = ProjectList.open (time, root.slash ("projects").ensureDirectory (), root.slash ("projectStatus").ensureDirectory ());
		JobsList jobs = JobsList.open (time, root.slash ("jobs").ensureDirectory ());
		CyclesController controller = CyclesController.create (time, CyclesConfiguration.create (root, name));
		// Closing the system stops the controller and the server, whether run returns or throws.
		try (CyclesSystem system = new CyclesSystem (Integer.parseInt (configPort), name, controller, projects, jobs))
			{
			// until /stopServer
			system.run (TimeSpan.fromSeconds (Double.MAX_VALUE));
			}
		return Result.success ();
		}
	}
