/*
 * Eagerly created singleton holding the site's records, read once from conf/general/site.csv under
 * the server's root: one record a line, ip,applicationId,timeMillis,weight. A missing file is a
 * site with no records.
 */
package zalmerio.eye;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

import zalmerio.config.Configuration;

public class SiteManagment
{
	static Logger log = Logger.getLogger(SiteManagment.class);

	private static SiteManagment current = new SiteManagment();

	/** One String[] a record: ip, applicationId, timeMillis, weight. */
	private List records = new ArrayList();

	private SiteManagment()
	{
		File siteFile = new File(Configuration.ZALMERIO_ROOT_PATH + "conf/general/site.csv");
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(siteFile));
			String line;
			while ((line = br.readLine()) != null)
			{
				if (line.trim().length() > 0)
				{
					records.add(line.trim().split("\\s*,\\s*"));
				}
			}
			br.close();
		}
		catch (Exception e)
		{
			log.error("Failed to read the site's records from " + siteFile, e);
		}
	}

	public synchronized static SiteManagment getInstance()
	{
		return current;
	}

	/**
	 * The sum of the weights of the records of ip, and of the comma-separated application ids
	 * where any are given, whose time t is start <= t < end.
	 */
	public long getWeight(String ip, String apps, long start, long end)
	{
		List appIds = (apps == null || apps.trim().length() == 0) ? null : Arrays.asList(apps.trim().split("\\s*,\\s*"));
		long weight = 0;
		for (int i = 0; i < records.size(); i++)
		{
			String[] record = (String[]) records.get(i);
			long time = Long.parseLong(record[2]);
			if (record[0].equals(ip) && (appIds == null || appIds.contains(record[1])) && start <= time && time < end)
			{
				weight += Long.parseLong(record[3]);
			}
		}
		return weight;
	}
}
