/*
 * Defines a binder interface with no calls of its own, only its identity. Stub is the in-process
 * side. asInterface hands back the local object when the binder belongs to this process, and
 * otherwise wraps the remote binder in Proxy. onTransact answers only the descriptor query and
 * passes every other code to Binder.
 */
package com.bradavo.news.net.synchronous;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NewsService extends IInterface {
	public abstract static class Stub extends Binder implements NewsService {
		private static final String DESCRIPTOR = "com.bradavo.news.net.synchronous.NewsService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static NewsService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// This is non-null only when the binder lives in this process and attached this
			// descriptor, as the Stub constructor does.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if (((iin != null) && (iin instanceof NewsService))) {
				return ((NewsService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements NewsService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}
	}

}
