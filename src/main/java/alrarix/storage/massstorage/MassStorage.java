package alrarix.storage.massstorage;

import alrarix.storage.massstorage.hitachi.MassStorageException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpException;

/**
 * 用于文件操作
 */
public interface MassStorage {

	/**
	 * 取得原始对象 WebdavResource
	 * 
	 * @return
	 */
	public Object getResource();// WebdavResource

	/**
	 * 设置远程服务器属性
	 * 
	 * @param name
	 * @param value
	 */
	public void setAttribute(String name, Object value);

	/**
	 * 取得远程服务器上的属性
	 * 
	 * @param name
	 * @return
	 */
	public Object getAttribute(String name);

	/**
	 * 删除远程服务器上的属性
	 * 
	 * @param name
	 */
	public void removeAttribute(String name);

	/**
	 * 对于webdav方式，是http://*******
	 * 
	 * @return
	 */
	public String getLocation();

	/**
	 * 取得远程服务器地址
	 * 
	 * @return
	 */
	public String getAddress();

	/**
	 * 连接远程服务器
	 * 
	 * @throws IOException
	 */
	public void connect() throws IOException;

	/**
	 * 断开远程服务器
	 * 
	 */
	public void disconnect();

	/**
	 * 上传文件
	 * 
	 * @param location
	 * @param file
	 * @return 成功或失败
	 * @throws MassStorageException
	 * @throws HttpException
	 * @throws IOException
	 */
	public boolean putFile(String location, File file) throws MassStorageException, HttpException, IOException;

	/**
	 * 上传文件
	 * 
	 * @param location
	 * @param stream
	 * @return 成功或失败
	 * @throws MassStorageException
	 * @throws HttpException
	 * @throws IOException
	 */
	public boolean putStream(String location, InputStream stream) throws MassStorageException, HttpException,
			IOException;

	/**
	 * 是否已经连接
	 * 
	 * @return
	 * @throws IOException
	 */
	public boolean isConnected() throws IOException;

	/**
	 * 取得原始对象 Session
	 * 
	 * @return
	 */
	public Object getSession();// webdav==null

	/**
	 * 描述
	 */
	public String toString();

	/**
	 * 上传文件次数
	 * 
	 * @return
	 */
	public int getWriteCount();

	/**
	 * 下传文件次数
	 * 
	 * @return
	 */
	public int getReadCount();

}
