package alrarix.storage.server.vaccine;

import alrarix.common.util.VirusException;

public interface IVaccine{

	//백신 엔진의 기본 동작
	
	//백신 엔진을 초기화 한다.
	public abstract void init() throws VirusException;
	
	//백신 엔진의 이름을 알아 온다.
	public abstract String getName();
	
	//파일을 검사한다.
	public abstract void checkVirus(String filename) throws VirusException;	
	
}
