package com.alleto.batterydiary;

import java.util.ArrayList;

/**
 * Sorts battery samples into charging (C), USB charging (U) and discharging (D) runs by marking
 * bits in analiza, then works out the rate statistics in percent per hour.
 */
public class Analizator  {
	//Bity oznaczające stan:
	public final static int _MAX_WARTOSC_DO_ANALIZY = 98;
	public final static int C = 0x0002;//Ładowanie wyświetlone na bateriobrazie
	public final static int T = 0x0004;//Ładowanie otrzymane w wyniku analizy
	public final static int D = 0x0008;//Rozładowanie wyświetlone na bateriobrazie
	public final static int U = 0x0010;//Ładowanie w wyniku pracy z USB otrzymane w wyniku analizy
	final private static int _MIN_WARTOSC_DO_ANALIZY = 3;
	
	
	private  long sumaCzasowLadowaniaUSB;
	private int sumaProcentowLadowaniaUSB;
	
	
	private long sumaCzasowLadowania = 0;
	
	private int sumaProcentowLadowania = 0;

	public boolean stwierdzonoLadowanie = false;
	
	public double minSzybkoscLadowania = 0;	
	public double maxSzybkoscLadowania = 0;
	
	private long sumaCzasowRozladowania = 0;
	private int sumaProcentowRozladowania = 0;
	
	public boolean stwierdzonoRozladowanie = false;
	public double minSzybkoscRozladowania = 0;
	public double maxSzybkoscRozladowania = 0;	

	public double maxSzybkoscLadowaniaUSB;

	public double minSzybkoscLadowaniaUSB;

	public boolean stwierdzonoLadowanieUSB;
	

	public double sredniaSzybkoscLadowaniaUSB;
	public double sredniaSzybkoscLadowania = 0;
	public double sredniaSzybkoscRozladowania = 0;
	

	public  boolean pelenOkres = false;
	public int liczbaLadowan;
	int liczbaLadowanUSB;

	public Analizator(long _czas, ArrayList<EnergyItem> dane){
		if(dane==null)
			return;
		// One mark word per sample; analiza[i] describes the pair i, i+1.
		int analiza[]= new int[dane.size()];
		for (int i=0;i<analiza.length;i++)
			analiza[i]=0;
		
		//Od końca listy porównujemy pary sąsiednich rekordów i oraz i+1 (do i==2)
		for(int i=dane.size()-1;--i>=2;){
			EnergyItem pierwszyElement = dane.get(i);
			EnergyItem drugiElement = dane.get(i+1);
			
			
			if(drugiElement.isCharging() && !pierwszyElement.isCharging())
				liczbaLadowan++;
			
			
			if(drugiElement.isUSBCharging() && !pierwszyElement.isUSBCharging())
				liczbaLadowanUSB++;
			
			//Stwierdż czy jest ładowanie pominąc to co już sklasyfikowano jako ładowanie
			if(analiza[i]==0 )//Jeżli to co badamy nie zostało już zidentyfikowane lub jeszcze nie było identyfikowane
				if(drugiElement.isCharging() 
						&& pierwszyElement.isCharging() 
						&& !drugiElement.jestWylaczony() 
						&& !pierwszyElement.jestWylaczony()){
		
					// A pair only counts when an earlier sample in the same unbroken charging run
					// is lower than sample i, or the run is already marked. The whole span k+1..i
					// is then marked at once.
					if((analiza[i+1]&C)!=0||drugiElement.getLevel()>pierwszyElement.getLevel()){//Jeżli nastapił wzrost lub poprzedni był ładowaniem
						for(int k=i-1;k>=2;k--)//obliczenia wykonujemy dla obiektów  k+1,k,i+1
							if(dane.get(k+1).jestWylaczony()|| dane.get(k).jestWylaczony()||!dane.get(k).isCharging())
								break;
							else
								if(dane.get(k).getLevel() < pierwszyElement.getLevel()){
									for(int j=k+1;j<=i;j++){
										analiza[j]|=C;
									}
									break;
								}
					}
				}
			
			
			// Skips pairs that the mains-charging pass has just marked, so a pair carries at most
			// one of C or U from this loop.
			if(analiza[i]==0 )//Jeżli to co badamy nie zostało już zidentyfikowane lub jeszcze nie było identyfikowane
				if(drugiElement.isUSBCharging() 
						&& pierwszyElement.isUSBCharging() 
						&& !drugiElement.jestWylaczony() 
						&& !pierwszyElement.jestWylaczony()){
			
					if((analiza[i+1]&U)!=0||(drugiElement.getLevel()>pierwszyElement.getLevel())){//Jeżli nastapił wzrost lub poprzedni był ładowaniem
						for(int k=i-1;k>=2;k--)//obliczenia wykonujemy dla obiektów  k+1,k,i+1
							if(
									dane.get(k+1).jestWylaczony()||
									dane.get(k).jestWylaczony()||
									!dane.get(k).isUSBCharging())
								break;
							else{
								if(dane.get(k).getLevel() < pierwszyElement.getLevel()){
									for(int j=k+1;j<=i;j++){
										analiza[j]|=U;
									}
									break;
								}
							}
					}
				}
			
			
			
			// Discharge is only marked when neither sample charges and an earlier sample in the
			// run was higher.
			if(analiza[i]==0)//Jeżli to co badamy nie zostało określone jako ładowanie
				if(!drugiElement.isAnyCharging() 
						&& !pierwszyElement.isAnyCharging() 
						&& !drugiElement.jestWylaczony() 
						&& !pierwszyElement.jestWylaczony())
				if((analiza[i+1]&D)!=0||drugiElement.getLevel()<pierwszyElement.getLevel()){
					for(int k=i-1;k>=2;k--)
						if(dane.get(k+1).jestWylaczony()|| dane.get(k).jestWylaczony()||dane.get(k).isAnyCharging())
							break;
						else
							if(dane.get(k).getLevel() > pierwszyElement.getLevel()){
								for(int j=k+1;j<=i;j++){
									analiza[j]|=D;
								}
								break;
							}
				}
			
			// The scan stops at the first sample older than _czas. pelenOkres then records that
			// the data fully covers the period.
			if(pierwszyElement.timeStamp <_czas){//Jeśli czas został przekroczony
				pelenOkres = true;//Ustaw wartość
				break;		//Wyjdź z iterowania
			}
		}
		liczParametry(analiza, dane);
	}
	
	/**
	 * Only uses levels strictly between 3 and 98, so the near-empty and near-full ends, which tend
	 * to be flat, are left out of the rates.
	 */
	private void liczParametry(int analiza[], ArrayList<EnergyItem> dane){
		for (int i=0;i<analiza.length-1;i++){
			
			if ((analiza[i] & U) != 0 && isLevelValid(dane.get(i).getLevel()) && isLevelValid(dane.get(i + 1).getLevel())) {
				long dt = dane.get(i + 1).timeStamp - dane.get(i).timeStamp;
				int dp = dane.get(i + 1).getLevel() - dane.get(i).getLevel();
				if (dt > 0 && dp > 0) {
					{
						int k;
						boolean stwierdzono =false;
						// Walks back through the same marked run to a lower start point k, so the
						// rate covers k..i+1. Example: 20% at 0 ms and 50% at 3,600,000 ms gives
						// 30 %/h.
						for( k=i-1;k>=0;k--){
							if((analiza[k] & U)!=0 ){
								if(dane.get(k).getLevel()<dane.get(i).getLevel() && dane.get(k).getLevel()>_MIN_WARTOSC_DO_ANALIZY){
									stwierdzono = true;
									break;
								}
							}
							else{
								break;
							}
						}
						
						if(stwierdzono){
							dt=dane.get(i+1).timeStamp-dane.get(k).timeStamp;
							dp=(dane.get(i+1).getLevel()-dane.get(k).getLevel());
							sumaCzasowLadowaniaUSB+=dt;
							sumaProcentowLadowaniaUSB+=dp;
	
							double szybkosc=liczSzybkosc(dp, dt);
							if(!stwierdzonoLadowanieUSB){
								//Jeśli właśnie znalazłem to inicjalizuj parametry max oraz min
								minSzybkoscLadowaniaUSB = szybkosc;
								maxSzybkoscLadowaniaUSB = szybkosc;
							}
							else{//jeśli nie znalazłe ładowanie to uaktualnij używając istniejących
								maxSzybkoscLadowaniaUSB = Math.max(maxSzybkoscLadowaniaUSB,szybkosc);
								minSzybkoscLadowaniaUSB = Math.min(minSzybkoscLadowaniaUSB,szybkosc);
							}
							stwierdzonoLadowanieUSB = true;
						}
					}
				}
			}
		
			
			if ((analiza[i] & C) != 0 && isLevelValid(dane.get(i).getLevel()) && isLevelValid(dane.get(i + 1).getLevel())) {
				long dt = dane.get(i + 1).timeStamp - dane.get(i).timeStamp;
				int dp = dane.get(i + 1).getLevel() - dane.get(i).getLevel();
				if (dt > 0 && dp > 0) {
					{
						int k;
						boolean stwierdzono =false;
						for( k=i-1;k>=0;k--){
							if((analiza[k] & C)!=0 ){
								if(dane.get(k).getLevel()<dane.get(i).getLevel() && dane.get(k).getLevel()>_MIN_WARTOSC_DO_ANALIZY){
									stwierdzono = true;
									break;
								}
							}
							else{
								break;
							}
						}
						
						if(stwierdzono){
							dt=dane.get(i+1).timeStamp-dane.get(k).timeStamp;
							dp=(dane.get(i+1).getLevel()-dane.get(k).getLevel());
							sumaCzasowLadowania+=dt;
							sumaProcentowLadowania+=dp;
	
							double szybkosc=liczSzybkosc(dp, dt);
							if(!stwierdzonoLadowanie){
								//Jeśli właśnie znalazłem to inicjalizuj parametry max oraz min
								minSzybkoscLadowania = szybkosc;
								maxSzybkoscLadowania = szybkosc;
							}
							else{//jeśli nie znalazłe ładowanie to uaktualnij używając istniejących
								maxSzybkoscLadowania = Math.max(maxSzybkoscLadowania,szybkosc);
								minSzybkoscLadowania = Math.min(minSzybkoscLadowania,szybkosc);
							}
							stwierdzonoLadowanie = true;
						}
					}
				}
			}
			
			
			if ((analiza[i] & D) != 0 && isLevelValid(dane.get(i).getLevel()) && isLevelValid(dane.get(i + 1).getLevel())) {
				long dt = dane.get(i + 1).timeStamp - dane.get(i).timeStamp;
				int dp = dane.get(i + 1).getLevel() - dane.get(i).getLevel();
				if (dt > 0 && dp < 0) {
					{
						int k;
						boolean  stwierdzono =false;
						for( k=i-1;k>=0;k--){
							if((analiza[k] & D)!=0 ){
								// For discharge the start point must be higher, and below the 98
								// upper bound.
								if(dane.get(k).getLevel()>dane.get(i).getLevel() && dane.get(k).getLevel()<_MAX_WARTOSC_DO_ANALIZY){
									stwierdzono = true;
									break;
								}
							}
							else{
								break;
							}
						}
						
						if(stwierdzono){
							dt=dane.get(i+1).timeStamp-dane.get(k).timeStamp;
							dp=(dane.get(i+1).getLevel()-dane.get(k).getLevel());
								sumaCzasowRozladowania+=dt;
								sumaProcentowRozladowania+=dp;
		
								double szybkosc=liczSzybkosc(dp, dt);
								if(!stwierdzonoRozladowanie){
									//Jeśli właśnie znalazłem to inicjalizuj parametry max oraz min
									minSzybkoscRozladowania = szybkosc;
									maxSzybkoscRozladowania = szybkosc;
								}
								else{//jeśli nie znalazłe ładowanie to uaktualnij używając istniejących
									// dp is negative here, so discharge rates are negative. The
									// negated max/min still work out to ordinary max and min.
									maxSzybkoscRozladowania = -Math.max(-maxSzybkoscRozladowania,-szybkosc);
									minSzybkoscRozladowania = -Math.min(-minSzybkoscRozladowania,-szybkosc);
								}
								stwierdzonoRozladowanie = true;
							}
					}
				}
			}
		}
		//Srednią szybkość liczy się tylko raz a nie każdym przejściu pętli
		if(stwierdzonoLadowanie)

			sredniaSzybkoscLadowania = liczSzybkosc(sumaProcentowLadowania, sumaCzasowLadowania);
		
		if(stwierdzonoLadowanieUSB)
			sredniaSzybkoscLadowaniaUSB = liczSzybkosc(sumaProcentowLadowaniaUSB, sumaCzasowLadowaniaUSB);
		
		if(stwierdzonoRozladowanie)
			sredniaSzybkoscRozladowania = liczSzybkosc(sumaProcentowRozladowania,sumaCzasowRozladowania);
	}
	
	
	private boolean isLevelValid(int level) {
		return level<_MAX_WARTOSC_DO_ANALIZY && level>_MIN_WARTOSC_DO_ANALIZY;
	}
	
	private double liczSzybkosc(int dp, long dt){
			//Szybkość w procentach na godzinę (dt w milisekundach)
			return (double)dp*Storage.ONE_HOUR/dt;
	}

	
	/**
	 * ">" means the data did not reach back to _czas, so the figures may cover a shorter time.
	 */
	public String Przedrostek(){
		if(!pelenOkres ){
			return ">";
		}
		else
			return "";
		
		
	}
}
