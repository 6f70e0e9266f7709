package net.galvelix;

import static org.junit.Assert.assertEquals;

import net.galvelix.service.MisaviaLC;
import net.galvelix.service.MisaviaUM;
import net.galvelix.service.entity.AccountInfo;
import net.galvelix.service.listener.LogonAccountListener;
import net.galvelix.service.listener.RegisterListener;

import org.junit.Test;

public class LogonJobTest extends StandInTestBase {

	@Test
	public void registeredAccountLogsOn() {
		String account = "alice" + System.nanoTime() + "@example.com";
		Calls reg = new Calls();
		MisaviaUM.emailRegister(APP_ID, APP_PWD, account, "secret", reg.as(RegisterListener.class));
		reg.await("onRegisterSuccess");

		Calls logon = new Calls();
		MisaviaLC.logon(APP_ID, APP_PWD, account, "secret", logon.as(LogonAccountListener.class));
		AccountInfo user = (AccountInfo) logon.await("onLogonSuccess")[0];
		assertEquals(account, user.getAccount());
	}
}
