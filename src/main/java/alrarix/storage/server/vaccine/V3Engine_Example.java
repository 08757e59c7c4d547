/*
 * A sample engine: init and checkVirus do nothing, and getName returns a name built once at class
 * load by private XOR helpers that are separate from VaccineEngine's helpers of the same names.
 */
package alrarix.storage.server.vaccine;

import alrarix.common.util.VirusException;

public class V3Engine_Example extends VaccineEngine{

	private static final String engineName = xorDecode(toXorChars(""));
	
	//백신 엔진을 초기화 한다.
	@Override
	public void init() throws VirusException{
	}
	
	//백신 엔진의 이름을 알아 온다.
	@Override
	public String getName(){
		return engineName;
	}
	
	//파일을 검사한다.
	@Override
	public void checkVirus(String filename) throws VirusException{
	}
	
	private static char[] toXorChars(String _1){
		char[] _2 = _1.toCharArray();
		if(_2.length == 1){
			_2[0]^=0x50;
		}
		return _2;
	}
	
	private static String xorDecode(char[] _1){
		for(int _2 = 0, _3 = _1.length; _2 < _3; _2++){
			// The key cycles by index: index 7 gives 7 % 5 = 2, so that character is XORed with
			// the third value, 97.
			int i = ((_2) % 5);
			_1[_2]^= (i == 0)?22:(i == 1)?59:(i == 2)?97:(i == 3)?121:80;
		}
		return new String(_1).intern();
	}	
	
}
