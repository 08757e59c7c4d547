/*
 * Creates the single vaccine engine when the class loads, choosing the class from a system
 * property or a default when the property is unset; getVaccineEngine hands that one instance to
 * every caller.
 */
package alrarix.storage.server.vaccine;

public class VaccineFactory{
	
	private static final String VACCINE_ENGINE_IMPL_KEY = xorDecode(toXorChars(""));
	private static final String DEFAULT_VACCINE_ENGINE = xorDecode(toXorChars(""));
	
	/**
	 * Declared before the static block, so this null assignment runs first and cannot overwrite
	 * the loaded engine.
	 */
	private static IVaccine s_IVaccine = null;
		
	static{
	    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		String className = System.getProperty(VACCINE_ENGINE_IMPL_KEY, DEFAULT_VACCINE_ENGINE);
		try{
			//백신 엔진을 로드하자.
			s_IVaccine = (IVaccine)Class.forName(className, true, classLoader).newInstance();
		}catch(Exception e){
			// A failure to load, cast or construct the class is only printed, and getVaccineEngine
			// then returns null.
			e.printStackTrace();
		}
	}
		
	public static IVaccine getVaccineEngine(){
		return s_IVaccine;
	}
	
	private VaccineFactory(){}
	
	private static char[] toXorChars(String _1){
		char[] _2 = _1.toCharArray();
		if(_2.length == 1){
			_2[0]^=0x25;
		}
		return _2;
	}
	
	private static String xorDecode(char[] _1){
		for(int _2 = 0, _3 = _1.length; _2 < _3; _2++){
			int i = ((_2) % 5);
			_1[_2]^= (i == 0)?56:(i == 1)?108:(i == 2)?54:(i == 3)?63:37;
		}
		return new String(_1).intern();
	}
	
}
