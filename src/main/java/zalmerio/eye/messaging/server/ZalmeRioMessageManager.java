/*
 * Loads message handler settings from disk into one shared Properties object, creating a single
 * instance when the class is first used. It reads messagesHandlers.properties first, then every
 * file in the messages directory into the same Properties, so a later file's key replaces an
 * earlier one. Executers call getInstance and then createMessageHandler, which turns any failure
 * into null.
 */
package zalmerio.eye.messaging.server;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

import zalmerio.common.messaging.MessageConsumerHandler;
import zalmerio.common.messaging.MessageManager;
import zalmerio.common.messaging.ZalmeRioMessage;
import zalmerio.config.Configuration;

public class ZalmeRioMessageManager extends MessageManager {
	// Those properties has to be defined before we instantiate
	// the first instance of ZalmeRioMessageManager
	static Logger log = Logger.getLogger(ZalmeRioMessageManager.class);

	// Finally , create an instance
	private static ZalmeRioMessageManager current = new ZalmeRioMessageManager();

	private ZalmeRioMessageManager()
	{

		this.sesMgr = ZalmeRioServerSessionManager.getInstance();

		this.prop = new Properties();

		File configFile = new File(Configuration.ZALMERIO_ROOT_PATH + "conf/general/messagesHandlers.properties");
		File msgDefDir;

		try
		{
			if (configFile.exists())
			{
				try (FileInputStream in = new FileInputStream(configFile))
				{
					this.prop.load(in);
				}
			}
			
			msgDefDir = new File(Configuration.ZALMERIO_ROOT_PATH + "conf/general/messages/");
			if (!msgDefDir.exists())
			{
				// A missing messages directory still keeps whatever messagesHandlers.properties
				// supplied.
				return;
			}
			
			File[] files = msgDefDir.listFiles();
			if (files == null)
			{
				return;
			}
			
			for (int i = 0; i < files.length; i++)
			{
				try (FileInputStream in = new FileInputStream(files[i]))
				{
					// Each file is caught on its own, so one unreadable file is logged and skipped
					// while the rest still load.
					this.prop.load(in);
				}catch (Exception e) {
					log.error("Failed to load properties file " + files[i], e);
				}
			}
		}
		catch (Exception e)
		{
			log.error("Failed to load properties file " + configFile, e);
			return;
		}
	}

	public static synchronized ZalmeRioMessageManager getInstance()
	{
		return current;
	}

	public MessageConsumerHandler createMessageHandler(ZalmeRioMessage msg)
	{
		try
		{
			// Any exception from the base lookup is logged and becomes a null return, which
			// callers must check.
			return super.createMessageHandler(msg);
		}
		catch (Exception e)
		{
			log.error("Failed to create message handle", e);
		}

		return null;
	}
}
